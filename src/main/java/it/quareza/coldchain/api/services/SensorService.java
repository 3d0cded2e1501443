package it.quareza.coldchain.api.services;

import it.quareza.coldchain.api.RequestResult;
import it.quareza.coldchain.api.network.HttpClientRequest;
import it.quareza.coldchain.di.SL;
import it.quareza.pod.shared.feeds.SensorWrapper;
import it.quareza.util.HttpClient;
import it.quareza.util.JacksonAdapter;

/**
 * Service for /feeds/sensor.json
 */
public class SensorService {

    /**
     * Send sensor records
     *
     * @param sensor The sensor records
     * @return the request result
     */
    public RequestResult<Void> sendSensorRecords(final SensorWrapper sensor) {
        // The sensor wrapper is serialized by Jackson as the request body. No return type is set,
        // so the result carries Void.
        final HttpClient http = SL.api().builder()
                .build("/feeds/sensor.json")
                .entity(sensor, new JacksonAdapter());
        return new HttpClientRequest<Void>(http).post();
    }
}
