/*
 * Pairs a SystemLog list with an Integer totalResults; both start null.
 */
package it.quareza.pod.shared;

import java.util.List;

public class SystemLogList {
    public List<SystemLog> records;
    public Integer totalResults;
}
