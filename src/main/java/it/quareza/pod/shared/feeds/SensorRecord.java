package it.quareza.pod.shared.feeds;

/**
 * Representation of a row of sensor data
 */
public class SensorRecord {
    public String dataid;
    public String receiver;
    public String sensor;
    /**
     * Boxed, so temperature can be null, and both time fields stay raw strings.
     */
    public Double temperature;
    public String source;
    public String timestamp;
    public String recordtime;
}
