/*
 * Wraps a list of Round records with totals and averages; the primitive fields default to zero.
 */
package it.quareza.pod.shared;

import java.util.List;

public class RoundResult {
    public List<Round> records;
    public double roundDistanceAvg;
    public double roundDistanceTotal;
    public String roundTimeAvg;
    public String roundTimeTotal;
    public int totalResults;
}
