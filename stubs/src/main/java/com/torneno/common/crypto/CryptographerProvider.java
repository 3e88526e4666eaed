// Stand-in for the platform's provider of the system cryptographer; its AES key is made when the host starts.
package com.torneno.common.crypto;

import com.torneno.core.crypto.Cryptographer;

import java.security.NoSuchAlgorithmException;

import javax.crypto.KeyGenerator;

public class CryptographerProvider {
  private final Cryptographer cryptographer;

  public CryptographerProvider() throws NoSuchAlgorithmException {
    KeyGenerator generator = KeyGenerator.getInstance("AES");
    generator.init(256);
    this.cryptographer = new Cryptographer(generator.generateKey());
  }

  public Cryptographer get() {
    return cryptographer;
  }
}
