/*
 * Holds the shared constants the rest of the program reads: URL path segments, session and sync
 * timings, import codes and separators, user group names, log vocabulary, EPCIS business step
 * URNs, delivery and alarm status codes, and ordered maps from those codes to Italian text labels.
 * Several Integer codes are aliases of earlier ones, so changing the root of a chain moves every
 * alias and every map keyed on it. The maps are filled while the class initializes, reading those
 * Integer fields in declaration order.
 */
package it.quareza.pod.shared;

import java.util.LinkedHashMap;

/**
 * Only static members and a nested holder; the private constructor at the end stops instances
 * being made.
 */
public class Constants {

    // path
    public static final String PATH_CLIENT = "/client";
    /**
     * Each path value starts with a slash and holds one segment, or two in the switch entries, so
     * values can be joined by plain concatenation.
     */
    public static final String PATH_CLIENT_OID = "/oid";
    public static final String PATH_COMPANY = "/company";
    public static final String PATH_VEHICLE = "/vehicle";
    public static final String PATH_VEHICLE_TYPE = "/vehicle-type";
    public static final String PATH_DELIVERY = "/delivery";
    public static final String PATH_DELIVERY_IDS = "/delivery-ids";
    public static final String PATH_CHILDREN = "/children";
    public static final String PATH_DRIVER = "/driver";
    public static final String PATH_PHONE = "/phone";
    public static final String PATH_ROUTE = "/route";
    public static final String PATH_EXPORT_CSV = "/export.csv";
    public static final String PATH_EXPORT_JSON = "/export.json";
    public static final String PATH_IMPORT = "/import";
    public static final String PATH_CONFIG = "/config";
    public static final String PATH_SENSOR = "/sensor";
    public static final String PATH_SENSORDATA = "/sensordata";
    public static final String PATH_SENSOR_HISTORY = "/history";
    public static final String PATH_REVOKE_SESSION = "/revoke";
    public static final String PATH_SYSLOG = "/syslog";
    public static final String PATH_ALARMLOG = "/alarmlog";
    public static final String PATH_ALARM = "/alarm";
    public static final String PATH_ACCOUNT = "/account";
    public static final String PATH_ALL_IDS = "/ids";
    public static final String PATH_TRACKTRACE = "/tracktrace";
    /**
     * Holds the same string as PATH_TRACKTRACE, just as PATH_SENSOR_HISTORY and PATH_BIHISTORY
     * share one value, so the value alone cannot show which name was used.
     */
    public static final String PATH_TRACKTRACE_CHILDREN = "/tracktrace";
    public static final String PATH_TRACKTRACE_CHILDREN_ALL = "/tracktrace-all";
    public static final String PATH_LAST_POSITION = "/last-position";
    public static final String PATH_UPLOAD = "/bol";
    public static final String PATH_CONN_TEST = "/conn-test";
    public static final String PATH_SWITCH_NOTIFY = "/switch/notify";
    public static final String PATH_SWITCH_CURRENT_STATUS = "/switch/current";
    public static final String PATH_RELATIONS = "/relations";
    public static final String PATH_RELATED = "/rel";
    public static final String PATH_BIHISTORY = "/history";
    public static final String PATH_SHIP = "/ship";
    public static final String PATH_INBOX = "/inbox";
    public static final String PATH_PENDING = "/pending";
    public static final String PATH_ROUND = "/round";
    public static final String PATH_LOCATION = "/location";
    public static final String PATH_LENGTH = "/length";
    public static final String PATH_NOTIFY = "/notify";
    public static final String PATH_NOTIFY_ALL = "/notify-all";
    public static final String PATH_REPORT = "/report";

    // session
    public static final String AUTH_UI = "ui";
    public static final String PARAM_SESSIONID = "sid";
    /**
     * Computed in int arithmetic and then widened to long: 60 * 60 * 24 * 30 = 2,592,000 seconds,
     * far below the int limit; a day count above about 24,855 would overflow before the widening.
     */
    public static final long SESSION_DURATION_S = 60 * 60 * 24 * 30;    // session duration 30 days

    // db
    public static final int TEMP_TIME_MINUTES = 60;

    // URI
    public static final String DEFAULT_REST_ADDRESS = "https://localhost:8181";

    // import fields
    public static final String IMPORT_DATA_FIELD_SEP = ";";
    /**
     * Records are split by the two-character carriage return plus line feed sequence, while fields
     * use the single semicolon above.
     */
    public static final String IMPORT_DATA_RECORD_SEP = "\r\n";
    public static final String IMPORT_TYPE_DELIVERY = "delivery";
    public static final String IMPORT_TYPE_DELIVERY_NOTIFICATION = "notification";
    public static final String IMPORT_TYPE_CLIENT = "cln";
    public static final String IMPORT_TYPE_COMPANY = "cmp";
    public static final String IMPORT_TYPE_DRIVER = "drv";
    public static final String IMPORT_TYPE_ROUTE = "rte";
    public static final String IMPORT_TYPE_SENSOR = "sns";
    public static final String IMPORT_TYPE_USER = "usr";
    public static final String IMPORT_TYPE_VEHICLE = "vhc";
    public static final String IMPORT_TYPE_ACCOUNT = "account";
    /**
     * Delivery, notification and this code are the three import codes left out of IMPORT_TYPES
     * below, which lists the other eight in its own order.
     */
    public static final String IMPORT_TYPE_RELATED = "rel";

    // default import paths
    public static final String DEFAULT_IMPORT_PATH = "/opt/pod/";
    public static final String DEFAULT_IMPORT_PATH_ARCHIVE = "/opt/pod_archive/";
    public static final String DEFAULT_BOL_IMAGE_PATH = "/tmp/";

    // default mobile sync intervals (in seconds)
    public static final int DEFAULT_MOBILE_SYNC_INTERVAL_S = 300;
    /**
     * 86400 seconds is one day; the sync interval above, 300 seconds, is five minutes.
     */
    public static final int DEFAULT_MOBILE_MAX_SYNC_DELAY_S = 86400;


    // user groups
    public static final String USER_GROUP_TYPE_ADMIN = "admin";
    public static final String USER_GROUP_TYPE_ADMIN_NO_CONFIG = "admin_nocfg";
    public static final String USER_GROUP_TYPE_FORWARDER = "forwarder";
    public static final String USER_GROUP_TYPE_CUSTOMER = "customer";
    public static final String USER_GROUP_TYPE_CARRIER = "carrier";
    public static final String USER_GROUP_TYPE_RECIPIENT = "recipient";
    public static final String USER_GROUP_TYPE_CEDI = "cedi";

    // logging
    public static class LoggerConstants {

        // types
        public static final String TYPE_RUN = "RUN";
        /**
         * The nested holder groups log vocabulary as plain uppercase strings: entry types,
         * sources, run statuses and tags.
         */
        public static final String TYPE_SENSOR = "SENSOR";
        public static final String TYPE_SEAL = "SEAL";
        public static final String TYPE_ALARM = "ALARM";
        public static final String TYPE_CMD = "CMD";
        public static final String TYPE_EPCIS = "EPCIS";
        public static final String TYPE_CLEAN = "CLEAN";
        public static final String TYPE_NOTIFY = "NOTIFY";
        public static final String TYPE_LOCATION = "LOCATION";
        public static final String TYPE_DELIVERY = "DELIVERY";

        // sources
        public static final String LOG_SOURCE_INTERNAL = "POD";
        public static final String LOG_SOURCE_UPDATE = "UPDATE";
        public static final String LOG_SOURCE_UI = "UI";

        // status

        public static final String STATUS_ALREADY_RUNNING = "ALREADY_RUNNING";
        public static final String STATUS_STARTED = "STARTED";
        public static final String STATUS_COMPLETED = "COMPLETED";
        public static final String STATUS_ERROR = "ERROR";
        public static final String STATUS_TIMEOUT = "TIMEOUT";

        // tags
        public static final String LOG_TAG_GEOCODING = "GEOCODING";
        public static final String LOG_TAG_NOTIFY_FAILED = "NOTIFY_FAILED";
        /**
         * Same string as TYPE_NOTIFY.
         */
        public static final String LOG_TAG_NOTIFY = "NOTIFY";
        public static final String LOG_TAG_TRACKING_START = "TRACKING_START";
        public static final String LOG_TAG_TRACKING_STOP = "TRACKING_STOP";
        public static final String LOG_TAG_GPS_ENABLED = "GPS_ENABLED";
        public static final String LOG_TAG_GPS_DISABLED = "GPS_DISABLED";
        public static final String LOG_TAG_SYNC_ERROR = "SYNC_ERROR";
    }

    // parameters

    public static final String BIZ_TRANSACTION_TYPE_DRIVER = "driver";
    public static final String BIZ_TRANSACTION_TYPE_VEHICLE = "vehicle";

    /**
     * All business step URNs share one prefix; after creation they come as start, ongoing and stop
     * steps, first for shipping and then for receiving.
     */
    public static final String BIZ_STEP_DELIVERY_CREATION = "urn:rfidlab:epcis:bizstep:delivery_creation";
    public static final String BIZ_STEP_DELIVERY_START_SHIPPING = "urn:rfidlab:epcis:bizstep:delivery_start_shipping";
    public static final String BIZ_STEP_DELIVERY_SHIPPING = "urn:rfidlab:epcis:bizstep:delivery_shipping";
    public static final String BIZ_STEP_DELIVERY_STOP_SHIPPING = "urn:rfidlab:epcis:bizstep:delivery_stop_shipping";
    public static final String BIZ_STEP_DELIVERY_START_RECEIVING = "urn:rfidlab:epcis:bizstep:delivery_start_receiving";
    public static final String BIZ_STEP_DELIVERY_RECEIVING = "urn:rfidlab:epcis:bizstep:delivery_receiving";
    public static final String BIZ_STEP_DELIVERY_STOP_RECEIVING = "urn:rfidlab:epcis:bizstep:delivery_stop_receiving";

    /**
     * Codes are not numbered in process order: printed 0, on load 4, arrived 5, on unload 6,
     * shipped 7, received 8, with the outcomes good 1, bad 2 and rejected 3 in between, then
     * reopened 9 and re-received 10.
     */
    public static final int DELIVERY_PRINTED = 0;
    public static final int DELIVERY_ON_LOAD = 4;
    public static final int DELIVERY_ARRIVED = 5;
    public static final int DELIVERY_ON_UNLOAD = 6;
    public static final int DELIVERY_SHIPPED = 7;
    public static final int DELIVERY_RECEIVED = 8;
    public static final int DELIVERY_GOOD = 1;
    public static final int DELIVERY_BAD = 2;
    public static final int DELIVERY_REJECTED = 3;
    public static final int DELIVERY_REOPENED = 9;
    public static final int DELIVERY_RE_RECEIVED = 10;

    // phases

    public static final String PROCESS_PRINTING_LABEL = "Printing";
    public static final String PROCESS_LOADING_LABEL = "Loading";
    public static final String PROCESS_SHIPPING_LABEL = "Shipping";
    public static final String PROCESS_ARRIVING_LABEL = "Arriving";
    public static final String PROCESS_UNLOADING_LABEL = "Unloading";
    public static final String PROCESS_RECEIVING_LABEL = "Receiving";
    public static final String PROCESS_ALL_LABEL = "All Processes";

    /**
     * Six labels from Printing at index 0 to Receiving at index 5; PROCESS_ALL_LABEL is not
     * included.
     */
    public static final String[] PROCESSES_LABELS = new String[]{
            PROCESS_PRINTING_LABEL, PROCESS_LOADING_LABEL, PROCESS_SHIPPING_LABEL, PROCESS_ARRIVING_LABEL, PROCESS_UNLOADING_LABEL, PROCESS_RECEIVING_LABEL
    };

    // statuses

    public static final Integer ALARM_PENDING = 2;
    /**
     * Integer fields are not compile-time constants, so they are set in textual order during class
     * initialization; every alias and map below that reads one must stay after it, or it would
     * read null. Compare them with equals.
     */
    public static final Integer ALARM_NOTIFIED = 1;
    public static final Integer ALARM_CLOSED = 0;
    public static final Integer ALARM_ERROR = 3;

    /**
     * Delivery alarm levels reuse the alarm status numbers: none 0 is ALARM_CLOSED, warn 1 is
     * ALARM_NOTIFIED, error 2 is ALARM_PENDING, no data 3 is ALARM_ERROR; only invalid data, 4, is
     * a fresh literal.
     */
    public static final Integer DELIVERY_ALARM_NONE = ALARM_CLOSED;    // OK
    public static final Integer DELIVERY_ALARM_WARN = ALARM_NOTIFIED;    // WARN !
    public static final Integer DELIVERY_ALARM_ERROR = ALARM_PENDING;    // ERROR
    public static final Integer DELIVERY_ALARM_NO_DATA = ALARM_ERROR;    // ERROR, no sensor data
    public static final Integer DELIVERY_ALARM_INVALID_DATA = 4;    // ERROR, invalid sensor data

    public static final Integer ALARM_LEVEL_WARN = Constants.DELIVERY_ALARM_WARN;
    public static final Integer ALARM_LEVEL_ERROR = Constants.DELIVERY_ALARM_ERROR;

    /**
     * Insertion-ordered raw map from the string form of a code to its label, so lookups need a
     * String key: get("2") finds Allarme, while get(2) with an Integer finds nothing. The double
     * braces build an anonymous subclass whose initializer does the puts.
     */
    public static final LinkedHashMap DELIVERY_ALARM_STATUSES = new LinkedHashMap() {{
        put(DELIVERY_ALARM_ERROR.toString(), "Allarme");
        put(DELIVERY_ALARM_NONE.toString(), "Nessuno");
        put(DELIVERY_ALARM_WARN.toString(), "Entro tolleranza");
        put(DELIVERY_ALARM_NO_DATA.toString(), "Nessun dato");
        put(DELIVERY_ALARM_INVALID_DATA.toString(), "Dati non validi");
    }};

    /**
     * Keys are string literals, not toString of the DELIVERY_* ints, so renumbering one of those
     * ints leaves this map as it is; iteration follows the put order, flow states first, then 2, 1
     * and 3.
     */
    public static final LinkedHashMap DELIVERY_STATUSES = new LinkedHashMap() {{
        put("0", "Preparato");
        put("4", "In carico");
        put("5", "Arrivato");
        put("6", "In scarico");
        put("7", "Spedito");
        put("8", "Consegnato");
        put("9", "Riaperto");
        put("10", "Riesitato");
        put("2", "Non conforme");
        put("1", "Conforme");
        put("3", "Rifiutato");
    }};

    /**
     * Iteration order is pending, notified, closed, error, that is keys 2, 1, 0, 3.
     */
    public static final LinkedHashMap ALARM_STATUSES = new LinkedHashMap() {{
        put(ALARM_PENDING.toString(), "Da inviare");
        put(ALARM_NOTIFIED.toString(), "Notificato");
        put(ALARM_CLOSED.toString(), "Chiuso");
        put(ALARM_ERROR.toString(), "Errore di invio");
    }};

    public static final LinkedHashMap ALARM_LEVELS = new LinkedHashMap() {{
        put(ALARM_LEVEL_WARN.toString(), "Avviso");
        put(ALARM_LEVEL_ERROR.toString(), "Errore");
    }};

    // client type
    public static final String CLIENT_TYPE_ORIGIN = "o";
    public static final String CLIENT_TYPE_DESTINATION = "d";
    /**
     * Null rather than a code, so calling equals on this constant throws NullPointerException; put
     * the other value first or use Objects.equals.
     */
    public static final String CLIENT_TYPE_ANY = null;

    // no epc
    public static final String NO_EPC = "no_epc";

    // import
    public static final String[] IMPORT_TYPES = {
            IMPORT_TYPE_CLIENT,
            IMPORT_TYPE_COMPANY,
            IMPORT_TYPE_DRIVER,
            IMPORT_TYPE_ROUTE,
            IMPORT_TYPE_USER,
            IMPORT_TYPE_VEHICLE,
            IMPORT_TYPE_SENSOR,
            IMPORT_TYPE_ACCOUNT};

    /**
     * Taken from the first character of the separator string, so ";" gives ';'. A longer separator
     * would keep only its first character, and an empty one would make class initialization fail
     * with an index error.
     */
    public static final char IMPORT_DATA_FIELD_SEP_CHAR = IMPORT_DATA_FIELD_SEP.charAt(0);

    // charts

    public static final String QUERY_CHART_WIDTH = "w";
    public static final String QUERY_CHART_HEIGHT = "h";

    // satisfaction levels

    public static final Integer SATISFACTION_NONE = DELIVERY_ALARM_NONE;
    /**
     * Satisfaction codes are aliases again: none 0, good 1 and bad 2.
     */
    public static final Integer SATISFACTION_GOOD = ALARM_LEVEL_WARN;
    public static final Integer SATISFACTION_BAD = ALARM_LEVEL_ERROR;

    public static final LinkedHashMap SATISFACTION_LEVELS = new LinkedHashMap() {{
        put(SATISFACTION_NONE.toString(), "Nessuno");
        put(SATISFACTION_GOOD.toString(), "Soddisfatto");
        put(SATISFACTION_BAD.toString(), "Non Soddisfatto");
    }};

    // destination proof
    public static final Integer DESTINATION_PROOF_NONE = SATISFACTION_NONE;
    /**
     * Traced: DESTINATION_PROOF_OK is SATISFACTION_GOOD, which is ALARM_LEVEL_WARN, then
     * DELIVERY_ALARM_WARN, then ALARM_NOTIFIED, value 1; changing ALARM_NOTIFIED moves all of them
     * and the keys of every map built from them.
     */
    public static final Integer DESTINATION_PROOF_OK = SATISFACTION_GOOD;
    public static final Integer DESTINATION_PROOF_WRONG = SATISFACTION_BAD;

    // destination proof statuses
    public static final LinkedHashMap DESTINATION_PROOF_STATUS = new LinkedHashMap() {{
        put(DESTINATION_PROOF_NONE.toString(), "Sconosciuto");
        put(DESTINATION_PROOF_OK.toString(), "Verificato");
        put(DESTINATION_PROOF_WRONG.toString(), "Scorretto");
    }};

    // EXT_READ custom status
    public static final String EXT_READ_STATUS = "read_status";

    /**
     * Values for the read_status key; name() gives these exact strings and ordinal counts from 0
     * in this order.
     */
    public enum EXT_READ_STATUS_VALUE {
        READ,
        READ_MANUAL,
        READ_UNEXPECTED
    }

    // EPCIS Source
    public static final String SOURCE_CLOUD = "CLOUD";
    public static final String SOURCE_CLOUD_NO_SEAL = "CLOUD_NO_SEAL";

    public static final String RELTYPE_LINE = "line";
    /**
     * Name and value differ here: RELTYPE_AS_CHILD holds bordereau.
     */
    public static final String RELTYPE_AS_CHILD = "bordereau";

    // audit

    public static final String AUDIT_TYPE_CREATE = "create";
    public static final String AUDIT_TYPE_UPDATE = "update";
    public static final String AUDIT_TYPE_DELETE = "delete";


    /**
     * This class defines shared constants
     */
    private Constants() {
    }
}
