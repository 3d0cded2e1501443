/*
 * Groups path and parameter-name string constants by service into nested interfaces, whose fields
 * are implicitly public, static and final. Login, Config, Chart and Feeds each declare a
 * SERVICE_PATH; FileUpload declares none.
 */
package it.quareza.pod.shared;

/**
 * list services
 */
public class Services {

	
	
    /**
     * Private, so Services itself can never be instantiated; only its nested constants are of use.
     */
    private Services(){

    }

    /**
     * Login Services
     */
    public interface Login {

        String PARAM_UID = "uid";
        String PARAM_PWD = "pwd";
        String PARAM_GID = "gid";
        String PARAM_SID = "sid";
        /**
         * Like SERVICE_PATH, each path starts with a slash, so plain concatenation gives, for
         * example, /auth/login.
         */
        String LOGIN = "/login";
        String CHECK_SESSION = "/check-session";
        String LOGOUT = "/logout";

        /**
         * service path
         */
        String SERVICE_PATH = "/auth";
    }

    /**
     * Configuration Services
     */
    public interface Config {
        /**
         * service path
         */
        String SERVICE_PATH = "/config";
    }

    /**
     * File Upload Services
     */
    public interface FileUpload {

        String QUERY_FILE_UPLOAD_FIELD = "file";
        String PATH_FILE_UPLOAD = "/upload";
        String PATH_FILE_UPLOAD_CSV = "/upload-csv";
        String PARAM_BASE_URL = "baseUrl";                
        String PARAM_ID = "id";
        String PARAM_IMPORT_TYPE = "importType";
    }

    /**
     * Chart Services
     */
    public interface Chart {
        /**
         * service path
         */
        String SERVICE_PATH = "/chart";

    }
    /**
     * Feed Services
     */
    public interface Feeds {
        /**
         * service path
         */
        String SERVICE_PATH = "/feeds";
        String SENSOR_JSON = "/sensor.json";
        String SENSOR_STATUS_JSON = "/sensor-status.json";
        String LOG_JSON = "/log.json";
        String PING = "/ping";

    }
}
