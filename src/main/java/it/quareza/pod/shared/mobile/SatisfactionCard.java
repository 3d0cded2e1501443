package it.quareza.pod.shared.mobile;

/**
 * Descriptor of a single satisfaction card
 */
public class SatisfactionCard {

    public String uid;
    /**
     * clientId and satisfactionLevel are boxed, so either may be null.
     */
    public Integer clientId;
    public String payload;
    public Integer satisfactionLevel;

}
