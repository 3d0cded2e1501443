/*
 * Carries the outcome of one HTTP call: a status that starts as IN_PROGRESS, then either the typed
 * result or an error code, message, client and exception. HttpClientRequest fills one instance per
 * request, and ServerErrorDecoding reads it to build a ServerError.
 */
package it.quareza.coldchain.api;

import it.quareza.util.HttpClient;

public class RequestResult<T> {
    public AsyncStatus status = AsyncStatus.IN_PROGRESS;
    public T result;
    public String message;
    public String code;
    public HttpClient httpClient;
    public Throwable exception;

    public RequestResult() {
    }

    public RequestResult(AsyncStatus status) {
        this.status = status;
    }

    public RequestResult(AsyncStatus status, T result) {
        this.status = status;
        this.result = result;
    }

    public RequestResult(AsyncStatus status, String code, String message, HttpClient httpClient, Throwable exception) {
        this.status = status;
        this.message = message;
        this.code = code;
        this.httpClient = httpClient;
        this.exception = exception;
    }

    public RequestResult(AsyncStatus status, Throwable ex) {
        this.status = status;
        this.exception = ex;
    }
}
