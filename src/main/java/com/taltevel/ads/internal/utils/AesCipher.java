/*
 * Encrypts and decrypts byte arrays with one AES key per instance, making a fresh Cipher on every
 * call.
 */
package com.taltevel.ads.internal.utils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES in 16-byte blocks (ECB); text is padded with zero bytes to whole blocks, which the reader
 * trims.
 */
public final class AesCipher {
    private SecretKeySpec key;

    public static SecretKeySpec createKey(String key) {
        // The UTF-8 bytes are cut or zero-filled to 16, giving a 128-bit key; "abc" becomes its
        // three bytes followed by thirteen zeros.
        return new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "AES");
    }

    public static String bytesToString(byte[] data) {
        return new String(data, StandardCharsets.UTF_8);
    }

    public void setKey(SecretKeySpec key) {
        this.key = key;
    }

    public byte[] encrypt(byte[] data) throws IOException {
        // Rounds the length up to a multiple of 16: 20 bytes become 32, 16 stay 16.
        return run(Cipher.ENCRYPT_MODE, Arrays.copyOf(data, (data.length + 15) / 16 * 16));
    }

    public byte[] decrypt(byte[] data) throws IOException {
        // No padding is removed here, and input whose length is not a multiple of 16 fails inside
        // doFinal, surfacing as IOException.
        return run(Cipher.DECRYPT_MODE, data);
    }

    private byte[] run(int mode, byte[] data) throws IOException {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(mode, key);
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }
}
