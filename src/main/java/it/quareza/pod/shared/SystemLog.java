/*
 * Public-field record of one log entry; every field starts null.
 */
package it.quareza.pod.shared;

import java.util.Date;

public class SystemLog {
    public Integer id;
    public String source;
    public Date timestamp;
    public String level;
    public String tag;
    public String msg;
}
