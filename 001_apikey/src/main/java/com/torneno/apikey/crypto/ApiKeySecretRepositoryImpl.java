/*
 * Returns the raw bytes of the API key secret for signing. It reads the stored record as admin,
 * asks the initializer to create a new record when none exists or the stored one has expired, then
 * decrypts the stored key.
 */
package com.torneno.apikey.crypto;

import com.torneno.apikey.config.ApiKeyServiceProvider;
import com.torneno.core.crypto.Cryptographer;
import com.torneno.security.auth.SpringSecurityContextHelper;
import com.torneno.security.ssl.CertificateData;
import com.torneno.security.ssl.CertificateService;
import com.torneno.sharepoint.webpart.Base64;

import java.util.Date;

import javax.crypto.SecretKey;

import org.springframework.transaction.annotation.Transactional;

public class ApiKeySecretRepositoryImpl implements ApiKeySecretRepository {

  /**
   * The same alias is used by the initializer for writing and by this class for reading, so
   * changing it orphans records that already exist.
   */
  public static final String API_KEY_SECRET = "API-KEY-SECRET";

  private ApiKeyServiceProvider apiKeyServiceProvider;
  private ApiKeySecretInitializer apiKeySecretInitializer;

  public ApiKeySecretRepositoryImpl(ApiKeyServiceProvider apiKeyServiceProvider, ApiKeySecretInitializer apiKeySecretInitializer) {
    this.apiKeyServiceProvider = apiKeyServiceProvider;
    this.apiKeySecretInitializer = apiKeySecretInitializer;
  }

  @Override
  @Transactional
   public byte[] getApiKeySecret() {
    CertificateService certificateService = apiKeyServiceProvider.getCertificateService();
    // The lookup and any creation run with admin rights inside this method's transaction, so the
    // re-read below sees the newly saved record.
    CertificateData certificateData = SpringSecurityContextHelper.runAsAdmin(() -> {
      CertificateData cd = certificateService.getByAlias(API_KEY_SECRET);
      if (isNullOrExpired(cd)) {
        apiKeySecretInitializer.createSecret();
        // The record is read again after createSecret so that the key returned is the one just
        // stored.
        cd = certificateService.getByAlias(API_KEY_SECRET);
      }

      return cd;
    });
    return decryptApiKeySecret(certificateData.getSerializedKey());
  }

  /**
   * Reverses the initializer's encryptKey: bytes to a UTF-8 string, decrypt with the system
   * cryptographer, Base64-decode to a SecretKey, then return its encoded bytes.
   */
  private byte[] decryptApiKeySecret(byte[] key) {
    Cryptographer cryptographer = apiKeyServiceProvider.getSystemCryptographer();
    try {
      String encryptedSecret = new String(key, ApiKeySecretInitializerImpl.ENCODING);
      String decryptedSerializedSecret = cryptographer.decrypt(encryptedSecret);
      return ((SecretKey) Base64.decodeToObject(decryptedSerializedSecret, ApiKeySecretInitializerImpl.ENCODING)).getEncoded();
    } catch (Exception e) {
      // Any failure in these steps, including a stored object that is not a SecretKey, becomes
      // IllegalStateException naming the cryptographer.
      throw new IllegalStateException("Could not decrypt using " + cryptographer, e);
    }
  }

  /**
   * A record counts as expired only when its expiry is strictly before now, so one that expires at
   * this exact millisecond is still used.
   */
  public static boolean isNullOrExpired(CertificateData certificateData) {
    return certificateData == null || certificateData.getDateOfExpiration().before(new Date(System.currentTimeMillis()));
  }

}
