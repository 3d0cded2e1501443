package it.quareza.coldchain.api.network;

/**
 * We could use HTTP status codes for this, but there are some cases in which we can't get a response from the server,
 * thus we introduce our own error codes
 */
public class CommonErrorCodes {

    /** The client is doing something it's not meant to (i.e. trying to use an api that is not available) */
    public static final String ERR04_CLIENT_ERROR = "ERR04";
    /**
     * CLI codes are client-side failures: an unparsable request or response, HTTP 400, and invalid
     * client settings.
     */
    public static final String CLI00_PARSE_ERROR = "CLI00";
    public static final String CLI01_REQUEST_ERROR = "CLI01";
    public static final String CLI02_INVALID_CLIENT_SETTINGS = "CLI02";
    /** Unexpected internal error during request processing. */
    public static final String ERR00_UNEXPECTED_ERROR = "ERR00";
    /** Server error */
    public static final String ERR01_UNKNOWN_SERVER_ERROR = "ERR01";
    /**
     * NET codes cover transport and connectivity failures. The values are matched as strings in
     * the switch in ServerErrorDecoding, so each value must stay unique.
     */
    public static final String NET00_NETWORK_ERROR = "NET00";
    public static final String NET01_NETWORK_TIMEOUT = "NET01";
    public static final String NET03_AUTHENTICATION_ERROR = "NET03";
    public static final String NET04_CONNECTION_ERROR = "NET04";
    public static final String NET05_DNS_ERROR = "NET05";
    public static final String NET06_PROXY_ERROR = "NET06";
    public static final String NET07_INSUFFICIENT_PRIV_ERROR = "NET07";
    public static final String NET08_DISCONNECTED = "NET08";
    public static final String NET09_WRONG_SSID = "NET09";
    public static final String NET10_SSL_ERROR = "NET10";
}
