// Stand-in for the AppLovin MAX SDK, whose real classes call ad hosts this machine can't reach.
// The reward given when a blank rewarded ad has been shown.
package com.applovin.mediation;

/**
 * An interface in the MAX SDK.
 */
public class MaxReward {

    private final String label;
    private final int amount;

    public MaxReward(String label, int amount) {
        this.label = label;
        this.amount = amount;
    }

    public String getLabel() {
        return label;
    }

    public int getAmount() {
        return amount;
    }
}
