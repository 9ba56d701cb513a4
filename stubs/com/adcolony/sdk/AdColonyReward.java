// Stands in for the AdColony SDK (3.x API): AdColonyReward.
package com.adcolony.sdk;

public class AdColonyReward {
    private final String zoneId;

    AdColonyReward(String zoneId) {
        this.zoneId = zoneId;
    }

    public int getRewardAmount() {
        return 1;
    }

    public String getRewardName() {
        return "coins";
    }

    public String getZoneID() {
        return zoneId;
    }

    public boolean success() {
        return true;
    }
}
