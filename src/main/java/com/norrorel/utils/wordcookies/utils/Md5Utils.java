/*
 * Computes MD5 digests of byte arrays or files and renders them as 32 uppercase hex characters;
 * both md5 methods return null instead of throwing when anything fails.
 */
package com.norrorel.utils.wordcookies.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public final class Md5Utils {

  private static final char[] HEX_DIGITS =
      { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

  /**
   * Compute md5 of {@code input}.
   *
   * @param input a byte array to compute md5
   */
  public static String md5(byte[] input) {
    String result = null;
    try {
      MessageDigest messageDigest = MessageDigest.getInstance("MD5");
      messageDigest.update(input);
      byte[] digest = messageDigest.digest();
      result = toHex(digest);
    } catch (Throwable ignored) {
    }

    return result;
  }

  /**
   * Compute md5 of {@code file}
   */
  public static String md5(File file) {
    String result = null;
    try (InputStream is = new FileInputStream(file)) {
      MessageDigest messageDigest = MessageDigest.getInstance("MD5");
      byte[] buffer = new byte[8192];
      int read;
      // read returns -1 at the end of the stream, which ends the loop; each pass hashes only the
      // bytes actually read.
      while ((read = is.read(buffer)) > 0) {
        messageDigest.update(buffer, 0, read);
      }

      byte[] md5bytes = messageDigest.digest();
      result = toHex(md5bytes);
    } catch (Throwable ignored) {
    }

    return result;
  }

  public static String toHex(byte[] bytes) {
    final int N = bytes.length;
    // Two characters per byte, so a 16-byte digest becomes 32 characters; an empty array gives an
    // empty string.
    StringBuffer buffer = new StringBuffer(N * 2);
    for (int i = 0; i < N; i++) {
      // Masking before shifting keeps negative bytes in range: 0xA7 (-89) gives high nibble 10,
      // which is 'A', and low nibble 7, so "A7".
      char c0 = HEX_DIGITS[(bytes[i] & 0xf0) >> 4];
      char c1 = HEX_DIGITS[bytes[i] & 0xf];
      buffer.append(c0);
      buffer.append(c1);
    }
    return buffer.toString();
  }
}
