/*
 * Defines string constants in nested interfaces, one per record kind, each pairing a readable
 * field name with a short key. Keys are unique inside each interface but not across them, so the
 * same string can stand for different fields in different interfaces. A key therefore means
 * something only together with its interface. The values are compile-time constants, so Java
 * inlines them into every class that uses them, and changing one requires recompiling those
 * classes.
 */
package it.quareza.pod.shared;

public class Ds {
    
    /**
     * Uses co1 to co4 in the same order as ClientDs uses c1 to c4 (id, name, description, bridge
     * id), with a prefix of its own so the two sets never collide.
     */
    public static interface ClientRelOidDs {

        public static final String FIELD_OID = "co1";
        public static final String FIELD_CLIENTNAME = "co2";
        public static final String FIELD_DESCRIPTION = "co3";
        public static final String FIELD_BRIDGE_ID = "co4";   
    }
    
    /**
     * No other interface uses the acc prefix, so these keys cannot clash with any other key in
     * this class.
     */
    public static interface AccountDs {

        public static final String FIELD_ID = "accId";
        public static final String FIELD_AUTH_TYPE = "accType";
        public static final String FIELD_GROUP_TYPE = "accGroupType";
        public static final String FIELD_GROUP_NAME = "accGroupName";
        public static final String FIELD_LOGIN_TIME = "accTimestamp";
        public static final String FIELD_NAME = "accName";
        public static final String FIELD_PASSWORD_PLAIN = "accPassword";
        public static final String FIELD_OLD_PASSWORD_PLAIN = "accOldPassword";
        public static final String FIELD_SESSION = "accSession";
        public static final String FIELD_COMPANY = "accCompany";
        public static final String FIELD_COMPANY_NAME = "accCompanyName";
        public static final String FIELD_CREATE_DRIVER = "accCreateDriver";// can create drivers
        public static final String FIELD_REL_OIDS = "accRel"; // relationship ids for bridge and clientrel
        public static final String FIELD_REL_OID_NAMES = "accRelNames";     
    }
    
    /**
     * Descrive il tipo di Veicolo
     */
    public static interface VehicleTypeDs {

        /**
         * Highest comes before lowest here (vt2, vt3), the reverse of AlarmDs, where the lower
         * bound is a7 and the higher a8.
         */
        public final static String FIELD_ID="vt0";
        public final static String FIELD_NAME="vt1";
        public final static String FIELD_TEMP_HIGHEST="vt2";
        public final static String FIELD_TEMP_LOWEST="vt3";
        public final static String FIELD_TEMP_AREA="vt4";
    }

    /**
     * Descrive il Veicolo
     */
    public static interface VehicleDs {

        /**
         * Company, client and vehicle type each have an id key and a name key on consecutive
         * numbers: v3/v4, v9/v10 and v7/v8.
         */
        public final static String FIELD_ID="v0";
        public final static String FIELD_DRIVING_ID="v1";
        public final static String FIELD_SENSOR_ID="v2";
        public final static String FIELD_COMPANY="v3";
        public final static String FIELD_COMPANY_NAME="v4";
        public final static String FIELD_MANUAL_OVERRIDE="v5";
        public final static String FIELD_SOURCE="v6";
        public final static String FIELD_VEHICLE_TYPE="v7";
        public final static String FIELD_VEHICLE_TYPE_NAME="v8";
        public final static String FIELD_CLIENT="v9";
        public final static String FIELD_CLIENT_NAME="v10";
    }


    /**
     * Key numbers do not follow declaration order (tf10 first, then tf3), and prefixes vary among
     * tf, tfp, tfs, tfcd and tfco, so a new key must be checked against the whole list. A b suffix
     * marks the name beside an id in tf10b and tf14b, but tf15b is the vehicle type.
     */
    public static interface TrackTraceDs {

        public static final String FIELD_COMPANY = "tf10";
        public static final String FIELD_COMPANY_NAME = "tf10b";
        public static final String FIELD_DELIVERY = "tf3";
        public static final String FIELD_DATE_END = "tf6";
        public static final String FIELD_DATE_REOPEN = "tf28";
        public static final String FIELD_DATE_RE_END = "tf29";
        public static final String FIELD_DATE_PLANNED_START = "tf12";
        public static final String FIELD_DATE_PRINT = "tf4";
        public static final String FIELD_DATE_START = "tf5";
        public static final String FIELD_DESTINATION = "tfcd";
        public static final String FIELD_DESTINATION_PROOF = "tfp32";
        public static final String FIELD_DESTINATION_PROOF_STATUS = "tfp31";
        public static final String FIELD_DRIVER = "tf2";
        public static final String FIELD_ID = "tf11";
        public static final String FIELD_N_ITEMS_EXPECTED = "tf21";
        public static final String FIELD_N_ITEMS_RECEIVED = "tf20";
        public static final String FIELD_N_ITEMS_SHIPPED = "tf9";
        public static final String FIELD_ALARM = "tf8";
        public static final String FIELD_ROUTE = "tf14";
        public static final String FIELD_ROUTE_NAME = "tf14b";
        public static final String FIELD_SENSOR_ID = "tf13";
        public static final String FIELD_STATUS = "tf7";
        public static final String FIELD_ORIGIN = "tfco";
        public static final String FIELD_VEHICLE = "tf15";
        public static final String FIELD_VEHICLE_TYPE = "tf15b";
        public static final String FIELD_DATE_ARRIVAL = "tf16";
        public static final String FIELD_DATE_LOAD = "tf17";
        public static final String FIELD_TRIP_DISTANCE = "tf22";
        public static final String FIELD_TRIP_TIME = "tf23";
        public static final String FIELD_BOL_IMAGE = "tf24";
        public static final String FIELD_MULTIPLE_BOLS = "tf26";
        public static final String FIELD_DATE_UNLOAD = "tf25";
        public static final String FIELD_NOTES = "tf27";

        /**
         * Satisfaction and amount use the tfs and tfp prefixes; tfp is shared with the destination
         * proof keys tfp31 and tfp32.
         */
        public static final String FIELD_SATISFACTION = "tfs30";

        public static final String FIELD_AMOUNT = "tfpAmount";
    }    

    public static interface SystemLogDs {

        public final static String FIELD_ID="log0";
        public final static String FIELD_SOURCE="log1";
        public final static String FIELD_TYPE="log2";
        public final static String FIELD_TAG="log3";
        public final static String FIELD_MSG="log4";
        public final static String FIELD_TIME_STAMP="log5";
    }
    
    /**
     * SensorDataDs reuses s2 to s7 with other meanings: s2 is the sensor name here but the time
     * stamp there, and FIELD_SENSOR_ID is s4 here but s3 there.
     */
    public static interface SensorDs {

        public final static String FIELD_ID="s1";
        public final static String FIELD_SENSORNAME="s2";
        public final static String FIELD_DESCRIPTION="s3";
        public final static String FIELD_SENSOR_ID="s4";
        public final static String FIELD_SOURCE="s5";
        public final static String FIELD_CLIENT="s6";
        public final static String FIELD_CLIENT_NAME="s7";      
    }

    
    public static interface SensorDataDs {

        public final static String FIELD_TIME_STAMP="s2";
        public static final String FIELD_SENSOR_ID = "s3";
        public static final String FIELD_TEMPERATURE = "s4";
        public static final String FIELD_RECORD_TIME = "s5";
        public static final String FIELD_LOCATION_ID = "s6";
        public static final String FIELD_DELIVERY_ID = "s7";
        public static final String FIELD_ALARM = "s8";
        public static final String FIELD_CLIENT = "s9";
        public static final String FIELD_DRIVER = "s10";
        public static final String FIELD_DELIVERYSTATUS = "s11";
    
    }
    
    
    /**
     * ReportDs also uses r keys: r1 is the route name here but the report id there, and r4 is the
     * company here but the report origin there.
     */
    public static interface RouteDs {

        public final static String FIELD_ID="r0";
        public final static String FIELD_NAME="r1";
        public final static String FIELD_ORIGIN="r2";
        public final static String FIELD_DESTINATION="r3";
        public final static String FIELD_COMPANY="r4";
        public final static String FIELD_COMPANY_NAME="r5";
        public final static String FIELD_MANUAL_OVERRIDE="r6";
    }

    /**
     * Driver and vehicle each pair a plain key with a b-suffixed id key (ttv4/ttv4b, ttv5/ttv5b),
     * while the company uses two numbers, ttv2 for FIELD_COMPANY_ID and ttv3 for FIELD_COMPANY.
     */
    public static interface RoundDs {

        public final static String FIELD_ID="ttv1";
        public final static String FIELD_COMPANY_ID="ttv2";
        public final static String FIELD_COMPANY="ttv3";
        public final static String FIELD_DRIVER="ttv4";
        public final static String FIELD_DRIVER_ID="ttv4b";
        public final static String FIELD_VEHICLE="ttv5";
        public final static String FIELD_VEHICLE_ID="ttv5b";
        public final static String FIELD_SENSOR_ID="ttv6";
        public final static String FIELD_DATE_BEGIN="ttv7";
        public final static String FIELD_DATE_END="ttv8";
        public final static String FIELD_ROUND_DISTANCE="ttv9";
        public final static String FIELD_ROUND_TIME="ttv10";
    } 
    
    public static interface RelatedDs {

        public static final String FIELD_ID = "f_id";
        public static final String FIELD_PARENT = "f_parent";
        public static final String FIELD_CHILD = "f_child";
        public static final String FIELD_TYPE = "f_type";
    }    
    
    /**
     * Numbers jump from d3 to d7 and then to d18, so a free number cannot be read off the last
     * entry.
     */
    public static interface DriverDs {

        public final static String FIELD_ID="d1";
        public final static String FIELD_DRIVERNAME="d2";
        public final static String FIELD_PHONE="d3";
        public final static String FIELD_COMPANY="d7";
        public final static String FIELD_COMPANY_NAME="d8";
        /**
         * The manual override field has a different key in each interface that declares it (v5,
         * r6, d18 and c7), so generic code must take the key from the matching interface.
         */
        public final static String FIELD_MANUAL_OVERRIDE="d18"; 
    }

    /**
     * ClientDs uses c1 as its id, while c1 here is the company name.
     */
    public static interface CompanyDs {

        public final static String FIELD_ID="c0";
        public final static String FIELD_NAME="c1";
        public final static String FIELD_MANUAL_OVERRIDE="c7";
    }    
    public static interface ClientDs {

        public final static String FIELD_ID="c1";
        public final static String FIELD_CLIENTNAME="c2";
        public final static String FIELD_DESCRIPTION="c3";
        public final static String FIELD_BRIDGE_ID = "c4";
    }    
    public static interface ChildDs {

        public final static String FIELD_ID="ttc1";
        public final static String FIELD_PARENT="ttc2";
        public static final String FIELD_DATE_START = "ttc3";
        public static final String FIELD_DATE_END = "ttc4";
        public static final String FIELD_EXPECTED = "ttc5";
    }    
    
    
    public static interface ReportDs {

        public final static String FIELD_ID="r1";
        /**
         * A trailing 1 marks the name beside a key, as r41 for the origin name next to r4; AlarmDs
         * follows the same rule with a41, a51 and a61.
         */
        public final static String FIELD_ORIGIN="r4";
        public final static String FIELD_ORIGIN_NAME="r41";
        public final static String FIELD_DESCRIPTION="r21";
        public final static String FIELD_REPORT_TYPE="r5";
        public final static String FIELD_EMAIL="r31";

    }    


    /**
     * AlarmDs shares the a prefix and four keys with the same name and value: a1, a6, a81 and
     * a200. Several others differ: a4 is the time stamp here and the origin there, a8 is the lower
     * bound here and the higher there, and a10 is the status condition here and the start delay
     * there. Values copied between the two must use each interface's own constants.
     */
    public static interface AlarmLogDs {
        public static final String FIELD_ID = "a1";
        public static final String FIELD_DELIVERY = "a3";
        public static final String FIELD_TIME_STAMP = "a4";
        public static final String FIELD_SENSOR = "a6";
        public static final String FIELD_DRIVER = "a7";
        public static final String FIELD_COND_TEMP_LOWER = "a8";
        public static final String FIELD_COND_TEMP_HIGHER = "a9";
        public static final String FIELD_COND_STATUS = "a10";
        public static final String FIELD_COND_MAX_DELAY_START = "a11";

        public static final String FIELD_COND_MAX_DELAY_END = "a19";
        
        public static final String FIELD_NOTES = "a12";
        public static final String FIELD_NOTIFICATION_STATUS = "a13";
        /**
         * Each VAL_ key pairs with a COND_ key above: temperature lower a8/a14, higher a9/a15,
         * status a10/a16, start delay a11/a17, end delay a19/a18 and distance a30/a31.
         */
        public static final String FIELD_VAL_TEMP_LOWER = "a14";
        public static final String FIELD_VAL_TEMP_HIGHER = "a15";
        public static final String FIELD_VAL_STATUS = "a16";
        public static final String FIELD_VAL_MAX_DELAY_START = "a17";
        public static final String FIELD_VAL_MAX_DELAY_END = "a18";
        public static final String FIELD_COND_USE_DELIVERY_TEMPERATURE = "a200";

        public static final String FIELD_ALARM_ID = "a20";
        public static final String FIELD_NOTIFICATION_TIME = "a21";
        public static final String FIELD_USERNAME = "a22";
        public static final String FIELD_ROUTE = "a23";
        public static final String FIELD_COMPANY = "a24";

        public static final String FIELD_DESCRIPTION = "a25";
        public static final String FIELD_CAUSE = "a26";
        public static final String FIELD_COND_TEMP_AREA = "a81";

        public static final String FIELD_COND_DISTANCE = "a30";
        public static final String FIELD_VAL_DISTANCE = "a31";
        public static final String FIELD_PHONE = "a52";

        public static final String FIELD_LEVEL = "a300";

    }
    /**
     * alarm feeds descriptor
     */
    public static interface AlarmDs {
        public static final String FIELD_ID = "a1";
        public static final String FIELD_ORIGIN = "a4";
        public static final String FIELD_ORIGIN_NAME = "a41";
        public static final String FIELD_DESTINATION = "a5";
        public static final String FIELD_DESTINATION_NAME = "a51";
        public static final String FIELD_SENSOR = "a6";
        public static final String FIELD_SENSOR_NAME = "a61";

        public static final String FIELD_COND_TEMP_LOWER = "a7";
        public static final String FIELD_COND_TEMP_HIGHER = "a8";

        public static final String FIELD_COND_STATUS = "a9";
        public static final String FIELD_COND_MAX_DELAY_START = "a10";
        public static final String FIELD_COND_MAX_DELAY_END = "a11";

        public static final String FIELD_COND_USE_DELIVERY_TEMPERATURE = "a200";

        public static final String FIELD_COND_TEMP_AREA = "a81";
        public static final String FIELD_DESCRIPTION = "a21";
        /**
         * The distance condition is a100 here but a30 in AlarmLogDs.
         */
        public static final String FIELD_COND_DISTANCE = "a100";
        public static final String FIELD_EMAIL = "a31";
        public static final String FIELD_PHONE = "a32";

    }
}
