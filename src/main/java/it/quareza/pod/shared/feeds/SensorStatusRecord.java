/*
 * Per-sensor status, with the last record and last reset times kept as strings.
 */
package it.quareza.pod.shared.feeds;

public class SensorStatusRecord {
    public String sensor;
    public String lastrecord;
    public String lastreset;
}
