/*
 * Holds a results list of clients, each with an int id, a name, a description, and the current bad
 * and good uid strings.
 */
package it.quareza.pod.shared.mobile;

import java.util.List;

/**
 * Wrapper model for the response to {@link MobileServices#PROVISION_GET_CLIENTS}
 */
public class ProvisioningClients {
    public List<ProvisioningClient> results;

    public static class ProvisioningClient {
        public int id;
        public String name;
        public String description;
        public String currentBadUid;
        public String currentGoodUid;
    }
}
