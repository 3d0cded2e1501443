package it.quareza.pod.shared.mobile;

import java.util.List;

/**
 * Model object for submitting an update to a set of deliveries
 */
public class DeliveryUpdates {
    /**
     * A list of delivery updates
     */
    public List<DeliveryUpdate> deliveries;

    /**
     * Static nested, so an update can be built without a DeliveryUpdates instance.
     */
    public static class DeliveryUpdate {
        /**
         * The time at which the update is collected
         */
        public String timestamp;
        /**
         * The actual delivery ID string for the delivery
         */
        public String deliveryId;
        /**
         * The shared ID string for the customer receiving the delivery
         * The pair {delivery id, customer id} uniquelly identifies a delivery
         */
        public String customerId;
        /**
         * The new status for the delivery
         */
        public int status;
        /**
         * Boxed, unlike status, so it can be null when no level is sent. status itself defaults to
         * 0.
         */
        public Integer satisfactionLevel;
    }
}
