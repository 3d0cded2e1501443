/*
 * Carries the fields of one delivery as a mutable bean with the implicit no-argument constructor
 * and one getter and setter per field, each storing or returning the value as given with no check
 * or conversion. Company, origin, destination, driver, vehicle and route are Integer references,
 * each kept beside String fields whose names end in Override; the class never relates the two, and
 * setting one leaves the other untouched. Every field is a boxed type, String or Date, so each
 * starts as null and every setter accepts null.
 */
package it.quareza.pod.shared;

import java.util.Date;

/**
 * There is no equals or hashCode override, so two instances holding the same values are distinct
 * keys in a set or map.
 */
public class DeliveryDTO {

    private Integer id;
    private String deliveryId;
    private Integer company;
    private String companyNameOverride;
    /**
     * Origin and destination share one layout, an Integer reference plus bridge id, name and
     * description overrides, so code handling one side can mirror the other.
     */
    private Integer origin;
    private String originBridgeIdOverride;
    private String originNameOverride;
    private String originDescriptionOverride;
    private Integer destination;
    private String destinationBridgeIdOverride;
    private String destinationNameOverride;
    private String destinationDescriptionOverride;
    private Integer driver;
    private Integer vehicle;
    private Integer route;
    private String driverPhoneOverride;
    private String routeNameOverride;
    private String vehicleIdOverride;
    private String vehicleSensorOverride;
    /**
     * Three separate Date fields hold planned start data; no setter derives one from another, so
     * each must be set on its own.
     */
    private Date plannedStartDate;
    private Date plannedStartTime;
    private Date timePrint;
    private Date timePlannedStart;
    private String notes;
    /**
     * Integer, not boolean, so any Integer value or null is stored.
     */
    private Integer multipleBols;
    /**
     * Stored as given; nothing here ties it to the DELIVERY_* codes in Constants.
     */
    private Integer initialStatus;
    /**
     * The temperatures are set independently, so nothing keeps temperatureLowest at or below
     * temperatureHighest.
     */
    private Float temperatureHighest;
    private Float temperatureLowest;
    private Float temperatureArea;
    /**
     * Float keeps only about seven significant decimal digits, so larger or finer amounts are
     * rounded on the way in.
     */
    private Float amount;

    public Integer getCompany() {
        return company;
    }

    public void setCompany(Integer company) {
        this.company = company;
    }

    public String getCompanyNameOverride() {
        return companyNameOverride;
    }

    public void setCompanyNameOverride(String companyNameOverride) {
        this.companyNameOverride = companyNameOverride;
    }

    public String getDeliveryId() {
        return deliveryId;
    }

    public void setDeliveryId(String deliveryId) {
        this.deliveryId = deliveryId;
    }

    public Integer getDriver() {
        return driver;
    }

    public void setDriver(Integer driver) {
        this.driver = driver;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getRoute() {
        return route;
    }

    public void setRoute(Integer route) {
        this.route = route;
    }

    /**
     * Returns the stored Date itself, not a copy, so a caller calling setTime on the result
     * changes this object; the other Date getters and setters share the instance the same way.
     */
    public Date getTimePlannedStart() {
        return timePlannedStart;
    }

    /**
     * Keeps the caller's Date instance, so later changes the caller makes to it show up here.
     */
    public void setTimePlannedStart(Date timePlannedStart) {
        this.timePlannedStart = timePlannedStart;
    }

    public Date getTimePrint() {
        return timePrint;
    }

    public void setTimePrint(Date timePrint) {
        this.timePrint = timePrint;
    }

    public Integer getVehicle() {
        return vehicle;
    }

    public void setVehicle(Integer vehicle) {
        this.vehicle = vehicle;
    }

    public String getDriverPhoneOverride() {
        return driverPhoneOverride;
    }

    public void setDriverPhoneOverride(String driverPhoneOverride) {
        this.driverPhoneOverride = driverPhoneOverride;
    }

    public String getRouteNameOverride() {
        return routeNameOverride;
    }

    public void setRouteNameOverride(String routeNameOverride) {
        this.routeNameOverride = routeNameOverride;
    }

    public String getVehicleIdOverride() {
        return vehicleIdOverride;
    }

    public void setVehicleIdOverride(String vehicleIdOverride) {
        this.vehicleIdOverride = vehicleIdOverride;
    }

    public String getVehicleSensorOverride() {
        return vehicleSensorOverride;
    }

    public void setVehicleSensorOverride(String vehicleSensorOverride) {
        this.vehicleSensorOverride = vehicleSensorOverride;
    }

    public Integer getDestination() {
        return destination;
    }

    public void setDestination(Integer destination) {
        this.destination = destination;
    }

    public String getDestinationBridgeIdOverride() {
        return destinationBridgeIdOverride;
    }

    public void setDestinationBridgeIdOverride(String destinationBridgeIdOverride) {
        this.destinationBridgeIdOverride = destinationBridgeIdOverride;
    }

    public String getDestinationDescriptionOverride() {
        return destinationDescriptionOverride;
    }

    public void setDestinationDescriptionOverride(String destinationDescriptionOverride) {
        this.destinationDescriptionOverride = destinationDescriptionOverride;
    }

    public String getDestinationNameOverride() {
        return destinationNameOverride;
    }

    public void setDestinationNameOverride(String destinationNameOverride) {
        this.destinationNameOverride = destinationNameOverride;
    }

    public Integer getOrigin() {
        return origin;
    }

    public void setOrigin(Integer origin) {
        this.origin = origin;
    }

    public String getOriginBridgeIdOverride() {
        return originBridgeIdOverride;
    }

    public void setOriginBridgeIdOverride(String originBridgeIdOverride) {
        this.originBridgeIdOverride = originBridgeIdOverride;
    }

    public String getOriginDescriptionOverride() {
        return originDescriptionOverride;
    }

    public void setOriginDescriptionOverride(String originDescriptionOverride) {
        this.originDescriptionOverride = originDescriptionOverride;
    }

    public String getOriginNameOverride() {
        return originNameOverride;
    }

    public void setOriginNameOverride(String originNameOverride) {
        this.originNameOverride = originNameOverride;
    }

    public Date getPlannedStartDate() {
        return plannedStartDate;
    }

    public void setPlannedStartDate(Date plannedStartDate) {
        this.plannedStartDate = plannedStartDate;
    }

    public Date getPlannedStartTime() {
        return plannedStartTime;
    }

    public void setPlannedStartTime(Date plannedStartTime) {
        this.plannedStartTime = plannedStartTime;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public Integer getMultipleBols() {
        return multipleBols;
    }

    public void setMultipleBols(Integer multipleBols) {
        this.multipleBols = multipleBols;
    }

    public Integer getInitialStatus() {
        return initialStatus;
    }

    /**
     * Any Integer value, including null, is accepted.
     */
    public void setInitialStatus(Integer initialStatus) {
        this.initialStatus = initialStatus;
    }

    public Float getTemperatureHighest() {
        return temperatureHighest;
    }

    public void setTemperatureHighest(Float temperatureHighest) {
        this.temperatureHighest = temperatureHighest;
    }

    public Float getTemperatureLowest() {
        return temperatureLowest;
    }

    public void setTemperatureLowest(Float temperatureLowest) {
        this.temperatureLowest = temperatureLowest;
    }

    public Float getTemperatureArea() {
        return temperatureArea;
    }

    public void setTemperatureArea(Float temperatureArea) {
        this.temperatureArea = temperatureArea;
    }

    /**
     * Unboxing a null result into a float throws NullPointerException, so arithmetic on this value
     * needs a null check first.
     */
    public Float getAmount() {
        return amount;
    }

    public void setAmount(Float amount) {
        this.amount = amount;
    }
}
