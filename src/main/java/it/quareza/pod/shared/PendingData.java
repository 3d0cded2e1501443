/*
 * Carries a list of deliveries, a driver string, sync settings and feature flags, all as public
 * mutable fields. hashCode and equals cover the same eleven fields, so two instances with equal
 * values compare equal and hash alike.
 */
package it.quareza.pod.shared;

import java.util.List;

public class PendingData {
    public List<DeliveryInfo> deliveries;
    public String driver;
    public Integer syncInterval;
    public String statusFilter;
    public Integer minRecordingInterval;
    public boolean bolAttachEnabled;
    public boolean roundEnabled;
    public boolean wifiOnly;
    public List<Integer> statusesEnabled;
    public boolean deliveryLocationEnabled;
    public boolean destinationLocationEnabled;

    /**
     * Folds each field into the running hash as 59 * hash + part, starting from 5; a null field or
     * false flag adds 0, and true adds 1. For example, with syncInterval 10 the first step gives
     * 59 * 5 + 10 = 305. Overflow wraps silently. Because the fields are mutable, changing one
     * after the instance is stored as a HashMap key or HashSet element leaves it unfindable.
     */
    @Override
    public int hashCode() {
        int hash = 5;
        hash = 59 * hash + (this.syncInterval != null ? this.syncInterval.hashCode() : 0);
        hash = 59 * hash + (this.statusFilter != null ? this.statusFilter.hashCode() : 0);
        hash = 59 * hash + (this.minRecordingInterval != null ? this.minRecordingInterval.hashCode() : 0);
        hash = 59 * hash + (this.deliveries != null ? this.deliveries.hashCode() : 0);
        hash = 59 * hash + (this.bolAttachEnabled ? 1 : 0);
        hash = 59 * hash + (this.roundEnabled ? 1 : 0);
        hash = 59 * hash + (this.wifiOnly ? 1 : 0);
        hash = 59 * hash + (this.driver != null ? this.driver.hashCode() : 0);
        hash = 59 * hash + (this.statusesEnabled != null ? this.statusesEnabled.hashCode() : 0);
        hash = 59 * hash + (this.deliveryLocationEnabled ? 1 : 0);
        hash = 59 * hash + (this.destinationLocationEnabled ? 1 : 0);
        return hash;
    }

    /**
     * Rejects null and any other runtime class, subclasses included, then compares field by field.
     * For reference fields, the != test first lets two nulls or the same instance pass; otherwise
     * equals is called on this side. Lists compare element by element in order, so statusesEnabled
     * [1, 2] does not equal [2, 1].
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final PendingData other = (PendingData) obj;
        if (this.syncInterval != other.syncInterval && (this.syncInterval == null || !this.syncInterval.equals(other.syncInterval))) {
            return false;
        }
        if ((this.statusFilter == null) ? (other.statusFilter != null) : !this.statusFilter.equals(other.statusFilter)) {
            return false;
        }
        if (this.minRecordingInterval != other.minRecordingInterval && (this.minRecordingInterval == null || !this.minRecordingInterval.equals(other.minRecordingInterval))) {
            return false;
        }
        if (this.deliveries != other.deliveries && (this.deliveries == null || !this.deliveries.equals(other.deliveries))) {
            return false;
        }
        if (this.bolAttachEnabled != other.bolAttachEnabled) {
            return false;
        }
        if (this.roundEnabled != other.roundEnabled) {
            return false;
        }
        if (this.wifiOnly != other.wifiOnly) {
            return false;
        }
        if ((this.driver == null) ? (other.driver != null) : !this.driver.equals(other.driver)) {
            return false;
        }
        if (this.statusesEnabled != other.statusesEnabled && (this.statusesEnabled == null || !this.statusesEnabled.equals(other.statusesEnabled))) {
            return false;
        }
        if (this.deliveryLocationEnabled != other.deliveryLocationEnabled) {
            return false;
        }
        return this.destinationLocationEnabled == other.destinationLocationEnabled;
    }
}
