/*
 * Pairs a list of SensorStatusRecord entries with a separate, possibly null, Integer total.
 */
package it.quareza.pod.shared.feeds;

import java.util.List;

public class SensorStatusWrapper {
    public List<SensorStatusRecord> records;
    public Integer total;
}
