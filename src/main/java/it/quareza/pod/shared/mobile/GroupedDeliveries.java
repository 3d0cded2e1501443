/*
 * Splits deliveries into toStart and toStop lists of days. Each day carries a timestamp, a day
 * string and a map from destination string to its DeliveryInfo list.
 */
package it.quareza.pod.shared.mobile;

import java.util.List;
import java.util.Map;

public class GroupedDeliveries {
    public static class DayDeliveries {
        public long timestamp;
        public String day;
        public Map<String, List<DeliveryInfo>> deliveriesByDestination;

        public long getTimestamp() {
            return timestamp;
        }
    }

    public List<DayDeliveries> toStart;
    public List<DayDeliveries> toStop;
}
