package it.quareza.coldchain.api.services;

import it.quareza.coldchain.api.RequestResult;
import it.quareza.coldchain.api.network.HttpClientRequest;
import it.quareza.coldchain.di.SL;
import it.quareza.pod.shared.feeds.LogWrapper;
import it.quareza.util.HttpClient;
import it.quareza.util.JacksonAdapter;

/**
 * Service for /feeds/log.json
 */
public class LogService {

    /**
     * Send sensor logs
     *
     * @param log The log
     * @return the request result
     */
    public RequestResult<Void> sendSensorLogs(final LogWrapper log) {
        // The log wrapper is serialized by Jackson as the request body. No return type is set, so
        // the result carries Void.
        final HttpClient http = SL.api().builder()
                .build("/feeds/log.json")
                .entity(log, new JacksonAdapter());
        return new HttpClientRequest<Void>(http).post();
    }
}
