/*
 * Holds a plain int with a setter, a getter and a reset to zero, and nests the CompositeListener
 * used by AdColonyAdController. That listener serves as both the interstitial listener and the SDK
 * reward listener. Each interstitial event first goes to the base class and then to the earlier
 * listener held in delegate, and onClosed also fires closeCallback. Rewards are passed to
 * rewardDelegate.
 */
package com.taltevel.adcolony;

import android.os.Bundle;

import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import com.taltevel.ads.CloseCallback;

public final class ValueHolder {
    private int value;

    public final void setValue(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }

    public final void reset() {
        this.value = 0;
    }

    /**
     * AdColonyAdController.setCloseCallback sets these fields; any of them may be null, and each
     * use checks for that.
     */
    static final class CompositeListener extends AdColonyInterstitialListener implements AdColonyRewardListener {
        AdColonyInterstitialListener delegate;
        AdColonyRewardListener rewardDelegate;
        CloseCallback closeCallback;

        CompositeListener() {
        }

        /**
         * Unlike the other events, this one skips the base class and only forwards.
         */
        public final void onRequestFilled(AdColonyInterstitial adColonyInterstitial) {
            if (this.delegate != null) {
                this.delegate.onRequestFilled(adColonyInterstitial);
            }
        }

        public final void onLeftApplication(AdColonyInterstitial adColonyInterstitial) {
            super.onLeftApplication(adColonyInterstitial);
            if (this.delegate != null) {
                this.delegate.onLeftApplication(adColonyInterstitial);
            }
        }

        public final void onClosed(AdColonyInterstitial adColonyInterstitial) {
            super.onClosed(adColonyInterstitial);
            if (this.delegate != null) {
                this.delegate.onClosed(adColonyInterstitial);
            }
            // The close callback runs after the wrapped listener, so the original onClosed
            // handling finishes first.
            if (this.closeCallback != null) {
                this.closeCallback.onClose();
            }
        }

        public final void onClicked(AdColonyInterstitial adColonyInterstitial) {
            super.onClicked(adColonyInterstitial);
            if (this.delegate != null) {
                this.delegate.onClicked(adColonyInterstitial);
            }
        }

        public final void onOpened(AdColonyInterstitial adColonyInterstitial) {
            super.onOpened(adColonyInterstitial);
            if (this.delegate != null) {
                this.delegate.onOpened(adColonyInterstitial);
            }
        }

        public final void onExpiring(AdColonyInterstitial adColonyInterstitial) {
            super.onExpiring(adColonyInterstitial);
            if (this.delegate != null) {
                this.delegate.onExpiring(adColonyInterstitial);
            }
        }

        public final void onRequestNotFilled(AdColonyZone adColonyZone) {
            super.onRequestNotFilled(adColonyZone);
            if (this.delegate != null) {
                this.delegate.onRequestNotFilled(adColonyZone);
            }
        }

        public final void onReward(AdColonyReward reward) {
            // The earlier reward listener gets the reward whether or not a close callback is set.
            if (this.rewardDelegate != null) {
                this.rewardDelegate.onReward(reward);
            }
            if (this.closeCallback != null) {
                Bundle bundle = new Bundle();
                if (reward != null) {
                    bundle.putInt("amount", reward.getRewardAmount());
                    bundle.putString("name", reward.getRewardName());
                    bundle.putString("zoneid", reward.getZoneID());
                    bundle.putBoolean("result", reward.success());
                }
            }

        }
    }
}
