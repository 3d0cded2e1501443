/*
 * Holds a flat snapshot of one delivery in public mutable fields, with value equality over all
 * nine fields and a copy constructor that duplicates the timestamp. hashCode and equals read the
 * same nine fields, so any two equal objects also hash alike.
 */
package it.quareza.pod.shared;

import java.util.Date;

public class DeliveryInfo {

    public String driver;
    public String deliveryId;
    public String vehicle;
    public String destination;
    public String origin;
    public String source;
    public Date timeStamp;
    public Integer deliveryStatus;
    public String mapUrl;

    /**
     * Starts at 7 and, for each field in declaration order, multiplies by 17 and adds the field's
     * hash, or 0 for null, with int overflow wrapping silently. With all fields null the result is
     * 7 times 17 to the ninth modulo 2^32, which is 1186447351. Since the fields are public,
     * changing one while the object sits in a hash-based collection changes this value under it.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 17 * hash + (this.driver != null ? this.driver.hashCode() : 0);
        hash = 17 * hash + (this.deliveryId != null ? this.deliveryId.hashCode() : 0);
        hash = 17 * hash + (this.vehicle != null ? this.vehicle.hashCode() : 0);
        hash = 17 * hash + (this.destination != null ? this.destination.hashCode() : 0);
        hash = 17 * hash + (this.origin != null ? this.origin.hashCode() : 0);
        hash = 17 * hash + (this.source != null ? this.source.hashCode() : 0);
        hash = 17 * hash + (this.timeStamp != null ? this.timeStamp.hashCode() : 0);
        hash = 17 * hash + (this.deliveryStatus != null ? this.deliveryStatus.hashCode() : 0);
        hash = 17 * hash + (this.mapUrl != null ? this.mapUrl.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        // Exact class match, so a subclass instance never equals a DeliveryInfo even with
        // identical fields.
        if (getClass() != o.getClass()) {
            return false;
        }

        final DeliveryInfo other = (DeliveryInfo) o;

        if ((this.driver == null) ? (other.driver != null) : !this.driver.equals(other.driver)) {
            return false;
        }

        if ((this.deliveryId == null) ? (other.deliveryId != null) : !this.deliveryId.equals(other.deliveryId)) {
            return false;
        }

        if ((this.vehicle == null) ? (other.vehicle != null) : !this.vehicle.equals(other.vehicle)) {
            return false;
        }

        if ((this.destination == null) ? (other.destination != null) : !this.destination.equals(other.destination)) {
            return false;
        }
        if ((this.origin == null) ? (other.origin != null) : !this.origin.equals(other.origin)) {
            return false;
        }

        if ((this.source == null) ? (other.source != null) : !this.source.equals(other.source)) {
            return false;
        }

        // The reference test covers both null or the same object; otherwise Date.equals compares
        // millisecond values.
        if (this.timeStamp != other.timeStamp && (this.timeStamp == null || !this.timeStamp.equals(other.timeStamp))) {
            return false;
        }

        if (this.deliveryStatus != other.deliveryStatus && (this.deliveryStatus == null || !this.deliveryStatus.equals(other.deliveryStatus))) {
            return false;
        }

        return (this.mapUrl == null) ? (other.mapUrl == null) : this.mapUrl.equals(other.mapUrl);
    }

    /**
     * Reads info's fields directly, so a null argument throws NullPointerException.
     */
    public DeliveryInfo(DeliveryInfo info) {
        this.driver = info.driver;
        this.deliveryId = info.deliveryId;
        this.vehicle = info.vehicle;
        this.destination = info.destination;
        this.origin = info.origin;
        this.source = info.source;
        // A new Date is made so later setTime on either object's timestamp leaves the other
        // unchanged; the Strings and Integer are shared as is, being immutable.
        this.timeStamp = info.timeStamp == null ? null : new Date(info.timeStamp.getTime());
        this.deliveryStatus = info.deliveryStatus;
        this.mapUrl = info.mapUrl;
    }

    /**
     * Leaves every field null.
     */
    public DeliveryInfo() {

    }
}
