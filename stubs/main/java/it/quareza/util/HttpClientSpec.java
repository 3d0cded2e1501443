/*
 * Stand-in for the maker's HTTP library (it.quareza.util), which no registry serves.
 */
package it.quareza.util;

/**
 * What a LoggingInterceptor may read of a request and its answer.
 */
public interface HttpClientSpec {
    String toRequestDebugString();

    String toResponseDebugString();
}
