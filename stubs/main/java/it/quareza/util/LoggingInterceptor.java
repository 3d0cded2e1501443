/*
 * Stand-in for the maker's HTTP library (it.quareza.util), which no registry serves.
 */
package it.quareza.util;

/**
 * Told of each request before it is sent and of each answer once it is read.
 */
public interface LoggingInterceptor {
    void logRequest(HttpClientSpec spec);

    void logResponse(HttpClientSpec spec);
}
