/*
 * Plain record of one round; driver and vehicle appear both as strings and as Integer ids, all
 * null until set.
 */
package it.quareza.pod.shared;

import java.util.Date;

public class Round {
    public Integer company;
    public String id;
    public String sensorId;
    public String vehicle;
    public String driver;
    public Double roundDistance;
    public String roundTime;
    public Date dateBegin;
    public Date dateEnd;
    public Integer driverId;
    public Integer vehicleId;
    public String companyName;
}
