package com.norrorel.utils.wordcookies.utils;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The game's request cipher, and its lookup of a field by name. A body is a random 16-byte IV
 * followed by the AES/CBC/PKCS5 text; the AES key is the first 16 bytes of the SHA-256 of the key
 * number's 8 IEEE-754 bytes.
 */
public final class RequestCipher {
    public static byte[] encrypt(byte[] data, double key) throws IOException {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        byte[] text = run(Cipher.ENCRYPT_MODE, key, iv, data);
        return ByteBuffer.allocate(16 + text.length).put(iv).put(text).array();
    }

    public static byte[] decrypt(byte[] data, double key) throws IOException {
        if (data == null || data.length < 32) {
            throw new IOException("too short");
        }
        return run(Cipher.DECRYPT_MODE, key, Arrays.copyOf(data, 16), Arrays.copyOfRange(data, 16, data.length));
    }

    private static byte[] run(int mode, double key, byte[] iv, byte[] data) throws IOException {
        try {
            byte[] bits = ByteBuffer.allocate(8).putDouble(key).array();
            byte[] aesKey = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(bits), 16);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** The named field of the object's class or a superclass, made accessible. */
    public static Field findField(Object target, String name) throws NoSuchFieldException {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
