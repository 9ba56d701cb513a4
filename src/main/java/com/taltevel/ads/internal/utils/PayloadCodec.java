package com.taltevel.ads.internal.utils;

import android.util.Base64;

/**
 * The text form of request and response bodies: Base64.
 */
public final class PayloadCodec {
    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
