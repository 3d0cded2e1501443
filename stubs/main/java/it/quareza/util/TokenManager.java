/*
 * Stand-in for the maker's HTTP library (it.quareza.util), which no registry serves.
 */
package it.quareza.util;

/**
 * Holds the bearer token that HttpClient sends and gets a new one from its provider when the
 * server refuses the current one.
 */
public class TokenManager {
    private final OAuth2TokenProvider provider;
    private volatile String token;
    private volatile String tokenType;

    public TokenManager(OAuth2TokenProvider provider) {
        this.provider = provider;
    }

    /**
     * @param token     the access token, null or empty for none
     * @param tokenType its type, null for a bearer token
     */
    public void setToken(String token, String tokenType) {
        this.token = token;
        this.tokenType = tokenType;
    }

    /**
     * The Authorization header value, or null without a token.
     */
    String authorization() {
        if (token == null || token.isEmpty()) {
            return null;
        }
        return (tokenType == null || tokenType.isEmpty() ? "Bearer" : tokenType) + " " + token;
    }

    /**
     * Asks the provider, on the server at origin, for a new token and keeps it.
     */
    synchronized void refresh(String origin) {
        provider.origin = origin;
        AccessToken accessToken = provider.refreshToken();
        setToken(accessToken.access_token, accessToken.token_type);
    }

    /**
     * An access_token answer.
     */
    public static class AccessToken {
        public String access_token;
        public String token_type;
    }

    /**
     * OAuth2 client-credentials grant: POST to path, on the server that refused the token, with
     * the client id and secret as basic credentials.
     */
    public static class OAuth2TokenProvider {
        private final String path;
        private final String clientId;
        private final String clientSecret;
        private final JacksonAdapter adapter;
        private String origin;

        public OAuth2TokenProvider(String path, String clientId, String clientSecret, JacksonAdapter adapter) {
            this.path = path;
            this.clientId = clientId;
            this.clientSecret = clientSecret;
            this.adapter = adapter;
        }

        /**
         * @throws HttpClient.HttpClientException when the server gives no token
         */
        public AccessToken refreshToken() {
            HttpClient http = new HttpClient(origin + path)
                    .credentials(clientId, clientSecret)
                    .addBodyParam("grant_type", "client_credentials")
                    .returnType(AccessToken.class, adapter);
            http.post();
            return http.content();
        }
    }
}
