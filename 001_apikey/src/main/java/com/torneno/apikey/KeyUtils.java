/*
 * Makes a fresh random 256-bit key for HmacSHA256 through the JCA KeyGenerator on each call; the
 * class cannot be instantiated, and a JCA setup lacking that algorithm throws.
 */
package com.torneno.apikey;

import java.security.NoSuchAlgorithmException;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public final class KeyUtils {
  private static final String ALGORITHM = "HmacSHA256";
  private static final int KEY_SIZE_BITS = 256;

  private KeyUtils() {}

  /**
   * A new random symmetric key for signing API key tokens.
   */
  public static SecretKey generateSecret() throws NoSuchAlgorithmException {
    KeyGenerator keyGenerator = KeyGenerator.getInstance(ALGORITHM);
    keyGenerator.init(KEY_SIZE_BITS);
    return keyGenerator.generateKey();
  }
}
