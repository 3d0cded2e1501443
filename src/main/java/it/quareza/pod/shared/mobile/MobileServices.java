package it.quareza.pod.shared.mobile;

import java.util.HashMap;
import java.util.Map;

/**
 * Shared descriptor of app backend services definitions
 */
public class MobileServices {
    /**
     * The service root path
     */
    public static final String SERVICE_PATH = "/m";
    /**
     * The sign in path relative to a SERVICE_PATH
     */
    public static final String SIGN_IN = "/auth/token";
    /**
     * The card provisioning path relative to a SERVICE_PATH
     */
    public static final String PROVISION_CARD = "/provision-card";
    /**
     * The path for listing provisioning client descriptions
     * relative to a SERVICE_PATH
     */
    public static final String PROVISION_GET_CLIENTS = "/provision-clients";
    /**
     * The deliveries data path relative to a SERVICE_PATH
     */
    public static final String DELIVERIES = "/deliveries";
    /**
     * The path for uploading media files
     */
    public static final String UPLOAD_MEDIA = "/media";
    /**
     * The path for submitting data about updates to some deliveries
     * (status, satisfaction level, ...)
     */
    public static final String UPDATE_DELIVERY = "/update";
    /**
     * The bearer token_type value for an Authorization header
     */
    public static final String TYPE_BEARER = "bearer";
    /**
     * The grant type value for client credentials for
     * the sign in ({@link #SIGN_IN}) service
     */
    public static final String GRANT_CLIENT_CREDENTIALS = "client_credentials";
    /**
     * The grant-type parameter name
     */
    public static final String PARAM_GRANT_TYPE = "grant_type";
    /**
     * The delivery parameter name (for multipart requests)
     */
    public static final String PARAM_DELIVERY = "d";
    /**
     * The files parameter name (for multipart requests)
     */
    public static final String PARAM_FILES = "f";
    /**
     * Mime types for common file extensions
     */
    public static final Map<String, String> EXT_TO_MIMETYPE = new HashMap<String, String>() {
        {
            // Keys are lowercase and keep their leading dot, so a lookup with ".JPG" or "jpg"
            // finds nothing. The field is final, but that only fixes the reference: this HashMap
            // can still be modified.
            put(".jpg", "image/jpeg");
            put(".jpeg", "image/jpeg");
            put(".mp3", "audio/mpeg");
            put(".m4v", "video/x-m4v");
            put(".m4a", "audio/mp4a-latm");
            put(".wav", "audio/wav");
            put(".pdf", "application/pdf");
        }
    };

    /**
     * Like the other paths these begin with "/", so appending one to a base needs no separator.
     * For example, SERVICE_PATH + SIGN_IN gives "/m/auth/token".
     */
    public static final String PATH_TEST = "/test";
    public static final String PATH_POD = "/pod";
    public static final String PATH_SYSLOG = "/syslog";
}
