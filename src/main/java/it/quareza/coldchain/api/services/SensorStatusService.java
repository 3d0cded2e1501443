package it.quareza.coldchain.api.services;

import it.quareza.coldchain.api.RequestResult;
import it.quareza.coldchain.api.network.HttpClientRequest;
import it.quareza.coldchain.di.SL;
import it.quareza.pod.shared.feeds.SensorStatusWrapper;
import it.quareza.util.HttpClient;
import it.quareza.util.JacksonAdapter;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Service for /feeds/sensor-status.json
 */
public class SensorStatusService {

    /**
     * Fetch sensor status
     *
     * @param sensorIds The list of sensor IDs or null to fetch all the sensors status
     * @return the request result
     */
    public RequestResult<SensorStatusWrapper> fetchSensorStatus(final List<String> sensorIds) {
        // A null list and an empty list both give null, which means all sensors. For example,
        // ["a", "b"] becomes "a,b".
        final String ids = sensorIds == null || sensorIds.isEmpty()
                ? null
                : sensorIds.stream().collect(Collectors.joining(","));

        final HttpClient http = SL.api().builder().build("/feeds/sensor-status.json");
        // This is added even when ids is null, which is the all-sensors case.
        http.addQueryParam("s", ids);
        http.addQueryParam("tf", "iso");
        // The response is parsed into a SensorStatusWrapper by Jackson.
        http.returnType(SensorStatusWrapper.class, new JacksonAdapter());
        return new HttpClientRequest<SensorStatusWrapper>(http).get();
    }

    /**
     * Send sensor status
     *
     * @param status The sensor status to send
     * @return the request result
     */
    public RequestResult<Void> sendSensorStatus(final SensorStatusWrapper status) {
        // This posts to the same path that fetchSensorStatus reads from with GET.
        final HttpClient http = SL.api().builder()
                .build("/feeds/sensor-status.json")
                .entity(status, new JacksonAdapter());
        return new HttpClientRequest<Void>(http).post();
    }
}
