package com.norrorel.utils.wordcookies.billing.checkout;

/**
 * The game's Google Play licence key, against which the billing library verifies every purchase.
 */
public final class CheckoutConnector {

    /**
     * The publisher's Base64 RSA public key belongs here. This placeholder is no key, so every
     * purchase fails verification until the real one is set.
     */
    private static final String PUBLIC_KEY = "REPLACE_WITH_PLAY_PUBLIC_KEY";

    private CheckoutConnector() {
    }

    public static String getPublicKey() {
        return PUBLIC_KEY;
    }
}
