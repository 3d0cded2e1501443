/*
 * Runs one HTTP call on an HttpClient and turns its outcome into a RequestResult. makeRequest
 * dispatches the verb. On any exception it classifies the failure into a CommonErrorCodes value,
 * first by whether an HTTP status arrived and then by the exception's cause chain. On success it
 * stores the client's content with status OK. The nested Builder produces the configured
 * HttpClient (base URL plus path, timeouts, token authenticator, optional logging) that a caller
 * then wraps in a new HttpClientRequest, and each instance serves a single call.
 */
package it.quareza.coldchain.api.network;

import android.net.TrafficStats;

import it.quareza.coldchain.api.AsyncStatus;
import it.quareza.coldchain.api.RequestResult;
import it.quareza.util.HttpClient;
import it.quareza.util.HttpClientSpec;
import it.quareza.util.LoggingInterceptor;
import it.quareza.util.TokenManager;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLHandshakeException;

public class HttpClientRequest<R> {
    private static final Logger LOGGER = Logger.getLogger(HttpClientRequest.class.getName());
    /**
     * Set before the verb is dispatched, so even a call that fails consumes the instance.
     */
    private boolean hasBeenUsed = false;
    /**
     * Created once per instance and returned by every call path, so the caller gets the same
     * object this request filled in.
     */
    private final RequestResult<R> res;

    /**
     * The client must already be fully configured, usually by Builder.build; its response code and
     * content are read after the call.
     */
    public HttpClientRequest(HttpClient httpClient) {
        res = new RequestResult<>();
        res.status = AsyncStatus.IN_PROGRESS;
        res.httpClient = httpClient;
    }

    public RequestResult<R> get() {
        return makeRequest("GET");
    }

    public RequestResult<R> post() {
        return makeRequest("POST");
    }

    public RequestResult<R> put() {
        return makeRequest("PUT");
    }

    public RequestResult<R> delete() {
        return makeRequest("DELETE");
    }

    /**
     * Only GET, POST, PUT and DELETE are accepted. Any other string, like a second call on the
     * same instance, throws inside the try, so it comes back as an error result instead of
     * propagating.
     */
    public RequestResult<R> makeRequest(String method) {
        // The tag is set on the calling thread and is not cleared by this method.
        TrafficStats.setThreadStatsTag(5871); // to tag traffic for devtools profiling

        try {
            if (hasBeenUsed) {
                throw new IllegalStateException("This instance was already used, better not use it again. Please create a new one.");
            }
            hasBeenUsed = true;

            switch (method) {
                case "GET":
                    res.httpClient.get();
                    break;
                case "POST":
                    res.httpClient.post();
                    break;
                case "PUT":
                    res.httpClient.put();
                    break;
                case "DELETE":
                    res.httpClient.delete();
                    break;
                default:
                    throw new IllegalArgumentException("Illegal method: " + method + ", must be GET or POST or PUT or DELETE");
            }
        } catch (Exception e) {
            // ex starts as the exception the client threw and is replaced by whichever cause
            // matched, so res.exception holds the most specific exception found.
            Throwable ex = e;

            if (res.httpClient != null) {
                // A code of 0 means no HTTP status was received, so the failure can only be
                // classified from the exception's cause chain.
                if (res.httpClient.code() == 0) {
                    if (ex.getCause() != null && ex.getCause() instanceof SocketTimeoutException) {
                        res.status = AsyncStatus.ERROR;
                        res.code = CommonErrorCodes.NET01_NETWORK_TIMEOUT;
                        ex = ex.getCause();
                    } else if (ex.getCause() != null && ex.getCause() instanceof UnknownHostException) {
                        res.status = AsyncStatus.ERROR;
                        res.code = CommonErrorCodes.NET05_DNS_ERROR;
                        ex = ex.getCause();
                    } else if (ex.getCause() != null && ex.getCause() instanceof ConnectException) {
                        res.status = AsyncStatus.ERROR;
                        res.code = CommonErrorCodes.NET04_CONNECTION_ERROR;
                        ex = ex.getCause();
                    } else if (ex.getCause() != null && ex.getCause() instanceof IOException) {
                        res.status = AsyncStatus.ERROR;
                        res.code = CommonErrorCodes.NET04_CONNECTION_ERROR;
                        ex = ex.getCause();
                    } else if (ex.getCause() != null && ex.getCause().getCause() != null &&
                            ex.getCause().getCause().getCause() != null &&
                            ex.getCause().getCause().getCause().getClass().getName().startsWith("com.fasterxml.jackson")) {
                        // Jackson parse errors arrive nested deep in the cause chain
                        res.status = AsyncStatus.ERROR;
                        res.code = CommonErrorCodes.CLI00_PARSE_ERROR;
                        LOGGER.log(Level.FINE, "Request/Response parsing error", ex);
                        ex = ex.getCause().getCause().getCause();
                    } else {
                        // Nothing recognizable in the chain: a generic network error, keeping the
                        // outermost exception.
                        res.status = AsyncStatus.ERROR;
                        res.code = CommonErrorCodes.NET00_NETWORK_ERROR;
                    }

                    LOGGER.log(Level.FINE, "Network error", ex);
                } else if (res.httpClient.code() / 100 != 2) {
                    res.status = AsyncStatus.ERROR;

                    switch (res.httpClient.code()) {
                        case 401:
                        case 403: {
                            res.code = CommonErrorCodes.NET03_AUTHENTICATION_ERROR;
                            break;
                        }
                        case 407: {
                            res.status = AsyncStatus.ERROR;
                            res.code = CommonErrorCodes.NET06_PROXY_ERROR;
                            break;
                        }
                        case 400: {
                            res.code = CommonErrorCodes.CLI01_REQUEST_ERROR;
                            break;
                        }
                        default: {
                            res.code = CommonErrorCodes.ERR01_UNKNOWN_SERVER_ERROR;
                            break;
                        }
                    }
                } else {
                    // A 2xx status arrived, yet the call threw; for example, code 204 gives 204 /
                    // 100 = 2 and lands here as ERR00.
                    res.status = AsyncStatus.ERROR;
                    res.code = CommonErrorCodes.ERR00_UNEXPECTED_ERROR;
                    LOGGER.log(Level.FINE, "Request was good, HTTP response was good, got an exception?", ex);
                }
            } else {
                // Without a client there is no status to look at, so only an SSL handshake failure
                // as the direct cause is singled out.
                if (ex.getCause() != null && ex.getCause() instanceof SSLHandshakeException) {
                    res.status = AsyncStatus.ERROR;
                    res.code = CommonErrorCodes.NET10_SSL_ERROR;
                    ex = ex.getCause();

                    LOGGER.log(Level.FINE, "SSL error during request", ex);
                } else {
                    res.status = AsyncStatus.ERROR;
                    res.code = CommonErrorCodes.ERR00_UNEXPECTED_ERROR;
                    LOGGER.log(Level.FINE, "Unknown error during request", ex);
                }
            }

            res.exception = ex;

            return res;
        }

        // Reached only when the verb call returned normally. An exception thrown by content() is
        // not caught here and reaches the caller.
        R v = res.httpClient.content();
        res.status = AsyncStatus.OK;
        res.result = v;

        return res;
    }

    /**
     * Collects connection settings and builds HttpClient instances. One Builder can build several
     * clients, each for a different path.
     */
    public static class Builder {
        /**
         * Used for both the connect and the read timeout in build; 30 seconds unless overridden.
         */
        private int timeoutMs = 30000;
        private boolean logRequestResponses;
        private String baseUrl;
        private TokenManager tokenManager;

        private Builder() {
        }

        public static Builder builder() {
            return new Builder();
        }

        public Builder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;

            return this;
        }

        public Builder timeoutMs(int timeoutMs) {
            this.timeoutMs = timeoutMs;

            return this;
        }

        public Builder logRequestResponses(boolean logRequestResponses) {
            this.logRequestResponses = logRequestResponses;

            return this;
        }

        public Builder tokenManager(TokenManager tokenManager) {
            this.tokenManager = tokenManager;

            return this;
        }

        /**
         * baseUrl and path are joined as plain strings with no separator added, so the slash
         * between them must come from one of the two.
         */
        public HttpClient build(String path) {
            HttpClient client = new HttpClient(this.baseUrl + path)
                    .timeout(timeoutMs)
                    .readTimeout(timeoutMs)
                    .sslSecureByDefault(true);

            // With no token manager, no authenticator is set on the client.
            if (tokenManager != null) {
                client.tokenAuthenticator(tokenManager);
            }

            // When enabled, request and response debug strings go to this class's logger at INFO.
            if (logRequestResponses) {
                client.loggingInterceptor(new LoggingInterceptor() {
                    @Override
                    public void logRequest(HttpClientSpec spec) {
                        LOGGER.info(spec.toRequestDebugString());
                    }

                    @Override
                    public void logResponse(HttpClientSpec spec) {
                        LOGGER.info(spec.toResponseDebugString());
                    }
                });
            }

            client.userAgent("UrlDroid/" + HttpClient.VERSION + " coldchain/1.0.2");

            return client;
        }
    }
}
