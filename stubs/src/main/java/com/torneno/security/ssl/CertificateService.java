// Stand-in for the platform's certificate store, kept in memory by alias; saving replaces.
package com.torneno.security.ssl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class CertificateService {
  private static final Logger LOG = Logger.getLogger(CertificateService.class);

  private final Map<String, CertificateData> certificates = new ConcurrentHashMap<>();

  public CertificateData getByAlias(String alias) {
    return certificates.get(alias);
  }

  public void saveCertificateData(CertificateData certificateData) {
    certificates.put(certificateData.getAlias(), certificateData);
    LOG.info("certificate saved: " + certificateData);
  }
}
