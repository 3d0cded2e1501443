package it.quareza.pod.shared.mobile;

/**
 * Wrapper model for an {@code access_token} response
 */
public class AccessToken {
    /**
     * The access token
     */
    public String access_token;
    /**
     * The access token type
     */
    public String token_type;
}
