/*
 * Checks that starting the context stored the API key secret: the certificate entry under
 * API_KEY_SECRET holds text that the system cryptographer decrypts into the Base64 form of a
 * serialized SecretKey, whose encoded bytes equal what the secret repository returns.
 */
package com.torneno.apikey;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.torneno.apikey.crypto.ApiKeySecretRepository;
import com.torneno.apikey.crypto.ApiKeySecretRepositoryImpl;
import com.torneno.common.crypto.CryptographerProvider;
import com.torneno.security.ssl.CertificateData;
import com.torneno.security.ssl.CertificateService;
import com.torneno.sharepoint.webpart.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.SecretKey;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class ApiKeyStartTest extends ApiKeyContextTest {
  @Autowired
  CertificateService certificateService;
  @Autowired
  CryptographerProvider systemCryptographerProvider;
  @Autowired
  ApiKeySecretRepository apiKeySecretRepository;

  @Test
  void startingTheContextStoresTheApiKeySecretEncrypted() throws Exception {
    CertificateData stored = certificateService.getByAlias(ApiKeySecretRepositoryImpl.API_KEY_SECRET);

    String storedText = new String(stored.getSerializedKey(), StandardCharsets.UTF_8);
    String serialized = systemCryptographerProvider.get().decrypt(storedText);
    // The stored text must differ from its decryption, showing that the certificate store does not
    // hold the plain serialized key.
    assertFalse(storedText.equals(serialized));
    SecretKey secret = (SecretKey) Base64.decodeToObject(serialized, "UTF-8");
    assertArrayEquals(secret.getEncoded(), apiKeySecretRepository.getApiKeySecret());
  }
}
