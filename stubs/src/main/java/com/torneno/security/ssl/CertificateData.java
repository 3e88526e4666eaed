// Stand-in for the platform's stored certificate or key entry.
package com.torneno.security.ssl;

import java.sql.Date;

public class CertificateData {
  public enum CertificateType {
    API_KEY
  }

  private String alias;
  private String keyType;
  private CertificateType certType;
  private Date dateOfIssue;
  private Date dateOfExpiration;
  private byte[] serializedKey;
  private String commonName;
  private String issuer;
  private String serialNumber;
  private String thumbprint;

  public String getAlias() {
    return alias;
  }

  public void setAlias(String alias) {
    this.alias = alias;
  }

  public void setKeyType(String keyType) {
    this.keyType = keyType;
  }

  public void setCertType(CertificateType certType) {
    this.certType = certType;
  }

  public void setDateOfIssue(Date dateOfIssue) {
    this.dateOfIssue = dateOfIssue;
  }

  public Date getDateOfExpiration() {
    return dateOfExpiration;
  }

  public void setDateOfExpiration(Date dateOfExpiration) {
    this.dateOfExpiration = dateOfExpiration;
  }

  public byte[] getSerializedKey() {
    return serializedKey;
  }

  public void setSerializedKey(byte[] serializedKey) {
    this.serializedKey = serializedKey;
  }

  public void setCommonName(String commonName) {
    this.commonName = commonName;
  }

  public void setIssuer(String issuer) {
    this.issuer = issuer;
  }

  public void setSerialNumber(String serialNumber) {
    this.serialNumber = serialNumber;
  }

  public void setThumbprint(String thumbprint) {
    this.thumbprint = thumbprint;
  }

  @Override
  public String toString() {
    return alias + " (" + certType + ", " + keyType + ", issued " + dateOfIssue + " by " + issuer + " for " + commonName
        + ", expires " + dateOfExpiration + ", serial " + serialNumber + ", thumbprint " + thumbprint + ")";
  }
}
