/*
 * Stand-in for the maker's HTTP library (it.quareza.util), which no registry serves: real HTTP
 * over HttpURLConnection, with only the members that the app calls.
 */
package it.quareza.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * One HTTP request and its answer. The request methods throw HttpClientException: after a non-2xx
 * answer code() holds its status; when no answer came (timeout, unknown host, refused connection)
 * code() is 0 and the IOException is the cause; when a 2xx body cannot be read as the return type,
 * code() stays 0 and Jackson's exception is the third cause.
 */
public class HttpClient implements HttpClientSpec {
    public static final String VERSION = "1.0";

    private final String url;
    private int timeoutMs = 30000;
    private int readTimeoutMs = 30000;
    private String userAgent;
    private String username;
    private String password;
    private TokenManager tokenManager;
    private LoggingInterceptor loggingInterceptor;
    private final Map<String, String> queryParams = new LinkedHashMap<>();
    private final Map<String, String> bodyParams = new LinkedHashMap<>();
    private Object entity;
    private JacksonAdapter entityAdapter;
    private Class<?> returnType;
    private JacksonAdapter returnAdapter;

    private String method;
    private String requestUrl;
    private Map<String, String> requestHeaders = new LinkedHashMap<>();
    private String requestBody;
    private int code;
    private String reasonPhrase;
    private String rawContent;
    private Map<String, List<String>> responseHeaders = Collections.emptyMap();
    private Object content;

    public HttpClient(String url) {
        this.url = url;
    }

    public HttpClient timeout(int timeoutMs) {
        this.timeoutMs = timeoutMs;
        return this;
    }

    public HttpClient readTimeout(int readTimeoutMs) {
        this.readTimeoutMs = readTimeoutMs;
        return this;
    }

    public HttpClient sslSecureByDefault(boolean sslSecureByDefault) {
        return this;
    }

    public HttpClient userAgent(String userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    /**
     * HTTP basic credentials; they replace the bearer token.
     */
    public HttpClient credentials(String username, String password) {
        this.username = username;
        this.password = password;
        return this;
    }

    /**
     * With a token manager the request carries its token, and a 401 gets a new token and is sent
     * once more.
     */
    public HttpClient tokenAuthenticator(TokenManager tokenManager) {
        this.tokenManager = tokenManager;
        return this;
    }

    public HttpClient loggingInterceptor(LoggingInterceptor loggingInterceptor) {
        this.loggingInterceptor = loggingInterceptor;
        return this;
    }

    /**
     * A null value leaves the parameter out.
     */
    public HttpClient addQueryParam(String name, String value) {
        if (value != null) {
            queryParams.put(name, value);
        }
        return this;
    }

    /**
     * Sent as a form body when no entity is set.
     */
    public HttpClient addBodyParam(String name, String value) {
        if (value != null) {
            bodyParams.put(name, value);
        }
        return this;
    }

    /**
     * Sent as the JSON body.
     */
    public HttpClient entity(Object entity, JacksonAdapter adapter) {
        this.entity = entity;
        this.entityAdapter = adapter;
        return this;
    }

    /**
     * The type that a 2xx body is read as; without it content() stays null.
     */
    public <T> HttpClient returnType(Class<T> returnType, JacksonAdapter adapter) {
        this.returnType = returnType;
        this.returnAdapter = adapter;
        return this;
    }

    public HttpClient get() {
        return execute("GET");
    }

    public HttpClient post() {
        return execute("POST");
    }

    public HttpClient put() {
        return execute("PUT");
    }

    public HttpClient delete() {
        return execute("DELETE");
    }

    /**
     * The status of the answer, 0 before one was read.
     */
    public int code() {
        return code;
    }

    public String reasonPhrase() {
        return reasonPhrase;
    }

    public String rawContent() {
        return rawContent;
    }

    public Map<String, List<String>> responseHeaders() {
        return responseHeaders;
    }

    @SuppressWarnings("unchecked")
    public <T> T content() {
        return (T) content;
    }

    private HttpClient execute(String method) {
        this.method = method;
        this.requestUrl = url + query();
        this.requestBody = body();
        exchange();
        if (code == 401 && tokenManager != null) {
            try {
                tokenManager.refresh(origin());
            } catch (RuntimeException e) {
                throw new HttpClientException("HTTP 401 " + reasonPhrase + " and no new token: " + e.getMessage(), e);
            }
            exchange();
        }
        if (code / 100 != 2) {
            throw new HttpClientException("HTTP " + code + " " + reasonPhrase + " from " + method + " " + requestUrl);
        }
        if (returnType != null && rawContent != null && !rawContent.isEmpty()) {
            int status = code;
            code = 0;
            try {
                content = returnAdapter.deserialize(rawContent, returnType);
            } catch (RuntimeException e) {
                throw new HttpClientException("Cannot read the answer of " + method + " " + requestUrl,
                        new ContentException("Unexpected answer: " + rawContent, e));
            }
            code = status;
        }
        return this;
    }

    private void exchange() {
        code = 0;
        reasonPhrase = null;
        rawContent = null;
        responseHeaders = Collections.emptyMap();
        requestHeaders = new LinkedHashMap<>();
        if (userAgent != null) {
            requestHeaders.put("User-Agent", userAgent);
        }
        if (username != null) {
            String basic = Base64.getEncoder().encodeToString((username + ":" + password).getBytes(StandardCharsets.UTF_8));
            requestHeaders.put("Authorization", "Basic " + basic);
        } else if (tokenManager != null && tokenManager.authorization() != null) {
            requestHeaders.put("Authorization", tokenManager.authorization());
        }
        if (requestBody != null) {
            requestHeaders.put("Content-Type", entity != null ? "application/json; charset=utf-8" : "application/x-www-form-urlencoded");
        }
        if (loggingInterceptor != null) {
            loggingInterceptor.logRequest(this);
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(requestUrl).openConnection();
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(readTimeoutMs);
            connection.setRequestMethod(method);
            connection.setUseCaches(false);
            for (Map.Entry<String, String> header : requestHeaders.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (requestBody != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(requestBody.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String text = in == null ? "" : read(in);
            Map<String, List<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() != null) {
                    headers.put(header.getKey(), header.getValue());
                }
            }
            reasonPhrase = connection.getResponseMessage();
            rawContent = text;
            responseHeaders = headers;
            code = status;
        } catch (IOException e) {
            throw new HttpClientException(method + " " + requestUrl + " failed: " + e, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        if (loggingInterceptor != null) {
            loggingInterceptor.logResponse(this);
        }
    }

    private String query() {
        if (queryParams.isEmpty()) {
            return "";
        }
        return (url.contains("?") ? "&" : "?") + encode(queryParams);
    }

    private String body() {
        if (entity != null) {
            return entityAdapter.serialize(entity);
        }
        return bodyParams.isEmpty() ? null : encode(bodyParams);
    }

    private String origin() {
        try {
            URL parsed = new URL(url);
            return parsed.getProtocol() + "://" + parsed.getAuthority();
        } catch (IOException e) {
            throw new HttpClientException("Bad URL " + url, e);
        }
    }

    private static String encode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(param.getKey(), StandardCharsets.UTF_8))
                    .append('=')
                    .append(URLEncoder.encode(param.getValue(), StandardCharsets.UTF_8));
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    @Override
    public String toRequestDebugString() {
        StringBuilder sb = new StringBuilder().append(method).append(' ').append(requestUrl).append('\n');
        for (Map.Entry<String, String> header : requestHeaders.entrySet()) {
            sb.append(header.getKey()).append(": ").append(header.getValue()).append('\n');
        }
        if (requestBody != null) {
            sb.append('\n').append(requestBody);
        }
        return sb.toString();
    }

    @Override
    public String toResponseDebugString() {
        StringBuilder sb = new StringBuilder().append(code).append(' ').append(reasonPhrase).append('\n');
        for (Map.Entry<String, List<String>> header : responseHeaders.entrySet()) {
            sb.append(header.getKey()).append(": ").append(String.join(", ", header.getValue())).append('\n');
        }
        if (rawContent != null) {
            sb.append('\n').append(rawContent);
        }
        return sb.toString();
    }

    /**
     * A request that got no 2xx answer, or whose answer could not be read.
     */
    public static class HttpClientException extends RuntimeException {
        public HttpClientException(String message) {
            super(message);
        }

        public HttpClientException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * A 2xx answer that is not of the return type.
     */
    public static class ContentException extends RuntimeException {
        public ContentException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
