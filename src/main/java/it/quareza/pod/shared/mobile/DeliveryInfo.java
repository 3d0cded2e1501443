package it.quareza.pod.shared.mobile;

/**
 * Delivery description
 */
public class DeliveryInfo {
    /**
     * The delivery ID
     */
    public int id;
    /**
     * The delivery ID string
     */
    public String deliveryId;
    /**
     * The creation date-time
     */
    public String createdTime;

    public String origin;
    /**
     * day is kept as text alongside the numeric dayTimestamp.
     */
    public String day;
    public String destination;
    public String company;
    /**
     * The delivery status
     */
    public int status;
    /**
     * The number of attachment for this delivery
     */
    public int attachmentCount;

    /**
     * The departure date time
     */
    public String departedTime;
    public String arrivedTime;

    /**
     * Primitive toStart and dayTimestamp default to false and 0 when not set.
     */
    public boolean toStart;
    public long dayTimestamp;
}
