/*
 * Holds one sensor reading and its delivery context in private fields, each exposed through a
 * plain getter and setter pair with no checks or conversions. Every field has a reference type, so
 * any of them may be null, and each getter returns null until its setter is called.
 */
package it.quareza.pod.shared;

import java.util.Date;

public class SensorDataDTO {

	
    /**
     * The setters store the given Date objects themselves, not copies, and the getters hand back
     * the same objects, so mutating a Date returned by getTimeStamp or getRecordTime changes this
     * DTO too.
     */
    private Date timeStamp;
    private String sensorId;
    private Float temperature;
    /**
     * The higher and lower bounds are stored independently; nothing here checks that the lower is
     * below the higher or that temperature lies between them.
     */
    private Float temperatureRangeHigher;
    private Float temperatureRangeLower;

    private Date recordTime;
    private String locationId;
    private String deliveryId;
    /**
     * alarm and deliveryStatus are boxed Integers, so null means unset and is distinct from 0.
     */
    private Integer alarm;
	private String destinationClient;
    private String locationClient;
    private String originClient;
    private String driver;
    private Integer deliveryStatus;
	
    
    public Date getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(Date timeStamp) {
        this.timeStamp=timeStamp;
    }

    public String getSensorId() {
        return sensorId;
    }

    public void setSensorId(String sensorId) {
        this.sensorId=sensorId;
    }

    public Float getTemperature() {
        return temperature;
    }

    public void setTemperature(Float temperature) {
        this.temperature=temperature;
    }

    
    public Float getTemperatureRangeHigher() {
        return temperatureRangeHigher;
    }

    public void setTemperatureRangeHigher(Float temperatureRangeHigher) {
        this.temperatureRangeHigher=temperatureRangeHigher;
    }

    
    public Float getTemperatureRangeLower() {
        return temperatureRangeLower;
    }

    public void setTemperatureRangeLower(Float temperatureRangeLower) {
        this.temperatureRangeLower=temperatureRangeLower;
    }

    public Date getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(Date recordTime) {
        this.recordTime=recordTime;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId=locationId;
    }

    public String getDeliveryId() {
        return deliveryId;
    }

    public void setDeliveryId(String deliveryId) {
        this.deliveryId=deliveryId;
    }

    public Integer getAlarm() {
        return alarm;
    }

    public void setAlarm(Integer alarm) {
        this.alarm = alarm;
    }

    public String getDestinationClient() {
        return destinationClient;
    }

    public void setDestinationClient(String destinationClient) {
        this.destinationClient = destinationClient;
    }

    public String getLocationClient() {
        return locationClient;
    }

    public void setLocationClient(String locationClient) {
        this.locationClient = locationClient;
    }

    public String getOriginClient() {
        return originClient;
    }

    public void setOriginClient(String originClient) {
        this.originClient = originClient;
    }

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public Integer getDeliveryStatus() {
        return deliveryStatus;
    }

    public void setDeliveryStatus(Integer deliveryStatus) {
        this.deliveryStatus = deliveryStatus;
    }
}
