package com.norrorel.utils.wordcookies.billing.checkout;

import android.text.TextUtils;

import org.solovyev.android.checkout.Billing;

/**
 * The shop's gate before it queries the inventory.
 */
public final class SignatureVerifier {

    private SignatureVerifier() {
    }

    /**
     * True only when the catalogue was issued for the package this billing runs in.
     */
    public static boolean verify(Billing billing, String packageName) {
        return billing != null && !TextUtils.isEmpty(packageName)
                && TextUtils.equals(billing.getContext().getPackageName(), packageName);
    }
}
