/*
 * Generates a symmetric secret, wraps it in a certificate record under the alias API_KEY_SECRET
 * and saves it through the provider's certificate service. initApiKeySecret does nothing if a
 * record with that alias already exists, while createSecret saves a new one every time. Before
 * storing, the key is serialized, Base64-encoded with the GZIP option, encrypted by the system
 * cryptographer and kept as the bytes of the encrypted string. ApiKeySecretRepositoryImpl reverses
 * these steps to read the secret back.
 */
package com.torneno.apikey.crypto;

import com.torneno.apikey.KeyUtils;
import com.torneno.apikey.config.ApiKeyServiceProvider;
import com.torneno.security.ssl.CertificateData;
import com.torneno.security.ssl.CertificateService;
import com.torneno.sharepoint.webpart.Base64;
import com.torneno.suite.SuiteConfiguration;
import com.torneno.suite.cfg.ConfigurationFactory;

import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.Key;
import java.util.Date;

import javax.crypto.SecretKey;

public class ApiKeySecretInitializerImpl implements ApiKeySecretInitializer {

  /**
   * The long literals keep the product out of int range: 100 × 365 × 86,400 × 1,000 =
   * 3,153,600,000,000 ms. Leap days are not counted.
   */
  private static final long EXPIRATION_MILLIS = 100L * 365L * 24L * 60L * 60L * 1000L; //100 years of milliseconds
  /**
   * Turns the encrypted string into bytes here and back into a string in the repository, so both
   * sides must use the same charset.
   */
  public static final String ENCODING = "UTF-8";

  private ApiKeyServiceProvider apiKeyServiceProvider;

  public ApiKeySecretInitializerImpl(ApiKeyServiceProvider apiKeyServiceProvider) {
    this.apiKeyServiceProvider = apiKeyServiceProvider;
  }

  @Override
  public void initApiKeySecret() {
    CertificateService certificateService = apiKeyServiceProvider.getCertificateService();

    CertificateData certificateData = certificateService.getByAlias(ApiKeySecretRepositoryImpl.API_KEY_SECRET);

    // Any record with this alias, even an expired one, stops creation here. Replacing an expired
    // secret is left to createSecret.
    if (certificateData != null) {
      return;
    }

    try {
      SecretKey secretKey = KeyUtils.generateSecret();
      Date now = new Date();
      // The issue and expiry times share one instant, so a record always expires exactly
      // EXPIRATION_MILLIS after it was issued.
      java.sql.Date issueDt = new java.sql.Date(now.getTime());
      java.sql.Date expireDt = new java.sql.Date(now.getTime() + EXPIRATION_MILLIS);
      CertificateData apiKeyEncryptionSecret = buildCertificateData(secretKey, issueDt, expireDt, CertificateData.CertificateType.API_KEY);
      certificateService.saveCertificateData(apiKeyEncryptionSecret);
    } catch (Exception e) {
      // Checked failures from key generation, encryption, URI parsing or the save are rethrown
      // unchecked, so callers get no checked exception.
      throw new RuntimeException(e);
    }
  }

  @Override
  public void createSecret() {
    CertificateService certificateService = apiKeyServiceProvider.getCertificateService();

    try {
      SecretKey secretKey = KeyUtils.generateSecret();
      Date now = new Date();
      java.sql.Date issueDt = new java.sql.Date(now.getTime());
      java.sql.Date expireDt = new java.sql.Date(now.getTime() + EXPIRATION_MILLIS);
      CertificateData apiKeyEncryptionSecret = buildCertificateData(secretKey, issueDt, expireDt, CertificateData.CertificateType.API_KEY);
      certificateService.saveCertificateData(apiKeyEncryptionSecret);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Fills every certificate field from the key and the dates; the only certificate-like values are
   * the host name and numbers derived from the key and the issue time.
   */
  private <T extends Key> CertificateData buildCertificateData(T key, java.sql.Date issueDt, java.sql.Date expireDt, CertificateData.CertificateType certificateType) throws Exception {
    byte[] encryptedSerializedKey = encryptKey(key);
    String hostname = getHostname();
    CertificateData cert = new CertificateData();
    cert.setAlias(ApiKeySecretRepositoryImpl.API_KEY_SECRET);
    cert.setKeyType(key.getAlgorithm());
    cert.setCertType(certificateType);
    cert.setDateOfIssue(issueDt);
    cert.setDateOfExpiration(expireDt);
    cert.setSerializedKey(encryptedSerializedKey);
    cert.setCommonName(hostname);
    cert.setIssuer(hostname);
    // The serial number is the issue time in milliseconds as text; an issue time of 1000 ms gives
    // "1000".
    cert.setSerialNumber(String.valueOf(issueDt.getTime()));
    cert.setThumbprint(String.valueOf(key.hashCode())); // Does not represent the actual thumbprint of the cert
    return cert;
  }

  /**
   * Returns only the host part of the configured base URI. URI.getHost gives null when the URI has
   * no host, and a malformed URI throws URISyntaxException.
   */
  private String getHostname() throws URISyntaxException {
    String baseUri = ConfigurationFactory.getConfiguration(SuiteConfiguration.class).getBaseUri();
    return new URI(baseUri).getHost();
  }

  private <T extends Serializable> byte[] encryptKey(T key) throws Exception {
    // The key object is serialized and encoded as a compressed Base64 string, which the repository
    // decodes back into a SecretKey.
    String encodedKey = Base64.encodeObject(key, Base64.GZIP);
    String encryptedSecret = apiKeyServiceProvider.getSystemCryptographer().encrypt(encodedKey);
    return encryptedSecret.getBytes(ENCODING);
  }
}
