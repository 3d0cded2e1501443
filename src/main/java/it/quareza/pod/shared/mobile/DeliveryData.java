/*
 * Carries a company, a driver, three flags that default to false, grouped deliveries and a
 * nullable minimum build version.
 */
package it.quareza.pod.shared.mobile;

public class DeliveryData {
    public String company;
    public String driver;
    public boolean adminPermission;
    public boolean mediaAttachmentEnabled;
    public boolean satisfactionLevelEnabled;

    public GroupedDeliveries deliveries;
    public Integer minimumBuildVersion;
}
