/*
 * Holds a list of LogRecord entries in one public records field.
 */
package it.quareza.pod.shared.feeds;

import java.util.List;

public class LogWrapper {
    public List<LogRecord> records;
}
