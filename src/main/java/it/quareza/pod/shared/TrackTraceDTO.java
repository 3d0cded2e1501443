/*
 * Mutable bean carrying one tracked trip's data: company, route, origin and destination, driver
 * and vehicle, a series of dates, item counts, status, alarm and destination-proof details. It has
 * no logic; each property is a private field with a getter that returns it and a setter that
 * replaces it, with no checks or conversion. Every field uses a wrapper or reference type, so any
 * value may be null and stays null until its setter is called. Setters are independent of one
 * another, so they can be called in any order.
 */
package it.quareza.pod.shared;

import java.util.Date;

public class TrackTraceDTO {

	private Integer id;
	/**
	 * Numeric company key; companyName is stored separately, and this class never keeps the two in
	 * step.
	 */
	private Integer company;
	private String companyName;
	private String origin;
	private String destination;
	private String driver;
	private String vehicle;
	private String vehicleType;
	private String sensorId;
	private String delivery;
	/**
	 * route and routeName are set independently, just like company and companyName.
	 */
	private Integer route;
	private String routeName;
	
	/**
	 * Date fields are stored and returned by reference. A caller that mutates a Date it passed to
	 * a setter, or one it got from a getter, also changes this object's value.
	 */
	private Date datePrint;
	private Date dateLoad;
	private Date dateStart;
	private Date dateArrival;
	private Date dateStopReceiving;
	private Date dateStartReceiving;
	
	/**
	 * Kept apart from dateStart; setting one never touches the other.
	 */
	private Date datePlannedStart;
	/**
	 * Distance is a Double, while tripTime is free text, so this class enforces no unit or format
	 * for either.
	 */
	private Double tripDistance;
	private String tripTime;
	private Integer itemsExpected;
	private Integer itemsShipped;
	private Integer itemsReceived;
	/**
	 * status and alarm are raw Integer codes; no range or set of allowed values is checked.
	 */
	private Integer status;
	private Integer alarm;
	
	/**
	 * These Boolean wrappers have three states: true, false, or null when never set.
	 */
	private Boolean hasBolImage;
	private Boolean hasMultipleBols;
	private String notes;
	private Float amount;
	
	/**
	 * These sit beside dateStopReceiving, but this class neither orders nor validates any of the
	 * dates.
	 */
	private Date dateReopen;
	private Date dateSecondStopReceiving;
	
	/**
	 * alarmId is a Long, while alarm and alarmStatus are Integers.
	 */
	private Long alarmId;
	private Integer alarmStatus;
	private String alarmCause;
	/**
	 * There is no range check here; any Integer or null is accepted.
	 */
	private Integer satisfactionLevel;
	/**
	 * The proof is held as text, with its status kept as a separate Integer code.
	 */
	private String destinationProof;
	private Integer destinationProofStatus;

	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public Integer getCompany() {
		return company;
	}
	public void setCompany(Integer company) {
		this.company = company;
	}
	public String getCompanyName() {
		return companyName;
	}
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	public String getOrigin() {
		return origin;
	}
	public void setOrigin(String origin) {
		this.origin = origin;
	}
	public String getDestination() {
		return destination;
	}
	public void setDestination(String destination) {
		this.destination = destination;
	}
	
	public String getDriver() {
		return driver;
	}
	public void setDriver(String driver) {
		this.driver = driver;
	}
	public String getVehicle() {
		return vehicle;
	}
	public void setVehicle(String vehicle) {
		this.vehicle = vehicle;
	}
	public String getSensorId() {
		return sensorId;
	}
	public void setSensorId(String sensorId) {
		this.sensorId = sensorId;
	}
	public String getDelivery() {
		return delivery;
	}
	public void setDelivery(String delivery) {
		this.delivery = delivery;
	}
	
	public Integer getRoute() {
		return route;
	}
	public void setRoute(Integer route) {
		this.route = route;
	}
	public String getRouteName() {
		return routeName;
	}
	public void setRouteName(String routeName) {
		this.routeName = routeName;
	}
	public Date getDatePrint() {
		return datePrint;
	}
	public void setDatePrint(Date datePrint) {
		this.datePrint = datePrint;
	}
	public Date getDateLoad() {
		return dateLoad;
	}
	public void setDateLoad(Date dateLoad) {
		this.dateLoad = dateLoad;
	}
	public Date getDateStart() {
		return dateStart;
	}
	public void setDateStart(Date dateStart) {
		this.dateStart = dateStart;
	}
	public Date getDateArrival() {
		return dateArrival;
	}
	public void setDateArrival(Date dateArrival) {
		this.dateArrival = dateArrival;
	}
	public Date getDateStopReceiving() {
		return dateStopReceiving;
	}
	public void setDateStopReceiving(Date dateStopReceiving) {
		this.dateStopReceiving = dateStopReceiving;
	}
	public Date getDateStartReceiving() {
		return dateStartReceiving;
	}
	public void setDateStartReceiving(Date dateStartReceiving) {
		this.dateStartReceiving = dateStartReceiving;
	}
	public Date getDatePlannedStart() {
		return datePlannedStart;
	}
	public void setDatePlannedStart(Date datePlannedStart) {
		this.datePlannedStart = datePlannedStart;
	}
	public Double getTripDistance() {
		return tripDistance;
	}
	public void setTripDistance(Double tripDistance) {
		this.tripDistance = tripDistance;
	}
	public String getTripTime() {
		return tripTime;
	}
	public void setTripTime(String tripTime) {
		this.tripTime = tripTime;
	}
	
	/**
	 * Getter and setter both take an Integer, so an unset (null) count stays null. The same applies
	 * to itemsShipped and itemsReceived.
	 */
	public Integer getItemsExpected() {
		return itemsExpected;
	}
	public void setItemsExpected(Integer itemsExpected) {
		this.itemsExpected = itemsExpected;
	}
	public Integer getItemsShipped() {
		return itemsShipped;
	}
	public void setItemsShipped(Integer itemsShipped) {
		this.itemsShipped = itemsShipped;
	}
	public Integer getItemsReceived() {
		return itemsReceived;
	}
	public void setItemsReceived(Integer itemsReceived) {
		this.itemsReceived = itemsReceived;
	}
	public Integer getStatus() {
		return status;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}
	public Integer getAlarm() {
		return alarm;
	}
	public void setAlarm(Integer alarm) {
		this.alarm = alarm;
	}
	
	public Boolean getHasBolImage() {
		return hasBolImage;
	}
	public void setHasBolImage(Boolean hasBolImage) {
		this.hasBolImage = hasBolImage;
	}
	public Boolean getHasMultipleBols() {
		return hasMultipleBols;
	}
	public void setHasMultipleBols(Boolean hasMultipleBols) {
		this.hasMultipleBols = hasMultipleBols;
	}
	public String getNotes() {
		return notes;
	}
	public void setNotes(String notes) {
		this.notes = notes;
	}
	public Date getDateReopen() {
		return dateReopen;
	}
	public void setDateReopen(Date dateReopen) {
		this.dateReopen = dateReopen;
	}
	public Date getDateSecondStopReceiving() {
		return dateSecondStopReceiving;
	}
	public void setDateSecondStopReceiving(Date dateSecondStopReceiving) {
		this.dateSecondStopReceiving = dateSecondStopReceiving;
	}
	public String getVehicleType() {
		return vehicleType;
	}
	public void setVehicleType(String vehicleType) {
		this.vehicleType = vehicleType;
	}
	public Long getAlarmId() {
		return alarmId;
	}
	public void setAlarmId(Long alarmId) {
		this.alarmId = alarmId;
	}
	public Integer getAlarmStatus() {
		return alarmStatus;
	}
	public void setAlarmStatus(Integer alarmStatus) {
		this.alarmStatus = alarmStatus;
	}
	public String getAlarmCause() {
        return alarmCause;
    }
    public void setAlarmCause(String alarmCause) {
        this.alarmCause = alarmCause;
    }
    public Integer getSatisfactionLevel() {
        return satisfactionLevel;
    }
    public void setSatisfactionLevel(Integer satisfactionLevel) {
        this.satisfactionLevel = satisfactionLevel;
    }
    public String getDestinationProof() {
        return destinationProof;
    }
    public void setDestinationProof(String destinationProof) {
        this.destinationProof = destinationProof;
    }
    public Integer getDestinationProofStatus() {
        return destinationProofStatus;
    }
    public void setDestinationProofStatus(Integer destinationProofStatus) {
        this.destinationProofStatus = destinationProofStatus;
    }
	public Float getAmount() {
		return amount;
	}
	public void setAmount(Float amount) {
		this.amount = amount;
	}
}
