/*
 * Four public string fields, null until assigned, with no behaviour.
 */
package it.quareza.pod.shared;

public class Info {
    public String version;
    public String build;
    public String bootTimestamp;
    public String variant;
}
