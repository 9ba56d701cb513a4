/*
 * Mirrors the "bpras" preference as an int and reports ads as removed when it equals 2. The lazily
 * built singleton reads the value once, then registers with GamePreferences so later changes reach
 * onKeyChanged.
 */
package com.norrorel.utils.wordcookies.billing;

import com.norrorel.utils.wordcookies.utils.GamePreferences;

/**
 * 是否移除广告
 */

public class AdsPurchaseState implements GamePreferences.KeyChangeCallback {

    private static AdsPurchaseState instance;

    private AdsPurchaseState() {
        purchaseState = GamePreferences.getInstance().getIntDefault("bpras");
        GamePreferences.getInstance().registerListener(this);
    }

    public static AdsPurchaseState getInstance() {
        if (instance == null) {
            synchronized (AdsPurchaseState.class) {
                if (instance == null) {
                    instance = new AdsPurchaseState();
                }
            }
        }
        return instance;
    }

    /**
     * Field initializers run before the constructor body whatever their place in the source, so
     * the 0 is overwritten by the value the constructor reads.
     */
    private int purchaseState = 0;

    public boolean isAdsRemoved() {
        return purchaseState == 2;
    }

    @Override
    public void onKeyChanged(GamePreferences.Key<?> key) {
        if (key.matches("bpras")) {
            purchaseState = GamePreferences.getInstance().getIntDefault("bpras");
        }
    }
}
