/*
 * Public-field holder for one log entry, with every value kept as a String.
 */
package it.quareza.pod.shared.feeds;

public class LogRecord {
    public String timestamp;
    public String source;
    public String level;
    public String tag;
    public String msg;
}
