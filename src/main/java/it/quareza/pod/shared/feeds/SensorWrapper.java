/*
 * Holds a list of SensorRecord rows in one public records field.
 */
package it.quareza.pod.shared.feeds;

import java.util.List;

public class SensorWrapper {
    public List<SensorRecord> records;
}
