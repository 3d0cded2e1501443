package it.quareza.coldchain.sensorComunication.cardview;

/**
 * One card of SensorsCardAdapter: the texts shown for a sensor and whether a tap opens its data.
 */
public class SensorsCards {
    private String sensorName;
    private String temperature;
    private String battery;
    private String dateTime;
    private String info;
    /**
     * 1 opens the data screen on a tap, 0 shows the wait message, any other value does nothing.
     */
    private int enableClick;

    public SensorsCards(String sensorName, String temperature, String battery, String dateTime, String info, int enableClick) {
        this.sensorName = sensorName;
        this.temperature = temperature;
        this.battery = battery;
        this.dateTime = dateTime;
        this.info = info;
        this.enableClick = enableClick;
    }

    public String getSensorName() {
        return sensorName;
    }

    public void setSensorName(String sensorName) {
        this.sensorName = sensorName;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getBattery() {
        return battery;
    }

    public void setBattery(String battery) {
        this.battery = battery;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public int getEnableClick() {
        return enableClick;
    }

    public void setEnableClick(int enableClick) {
        this.enableClick = enableClick;
    }
}
