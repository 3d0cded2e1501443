/*
 * Plain record of one delivery event in public fields; status is a boxed Integer, so it may be
 * null.
 */
package it.quareza.pod.shared;

import java.util.Date;

public class DeliveryNotification {
    public String deliveryId;
    public String destinationId;
    public Integer status;
    public Date timeStamp;
    public String receiverPhone;
    public String driverId;
    public String vehicleId;
    public String source;
}
