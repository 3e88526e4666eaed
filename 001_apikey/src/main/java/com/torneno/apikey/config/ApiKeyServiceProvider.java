/*
 * Collects the platform services the API key code needs into one object that is passed to
 * constructors. This lets MembershipCheck and ApiKeyDtoMapper reach the group helper and type
 * service without their own wiring. Most getters return the instance given at construction.
 * getSystemCryptographer instead asks its provider on every call and does not hold a
 * Cryptographer.
 */
package com.torneno.apikey.config;

import com.torneno.ag.ExtendedGroupService;
import com.torneno.common.crypto.CryptographerProvider;
import com.torneno.core.crypto.Cryptographer;
import com.torneno.security.auth.GroupServiceHelper;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.security.ssl.CertificateService;
import com.torneno.type.ExtendedTypeService;

public class ApiKeyServiceProvider {
  private final SecurityContextProvider securityContextProvider;
  private final GroupServiceHelper groupServiceHelper;
  private final ExtendedTypeService extendedTypeService;
  private final CertificateService certificateService;
  private final ExtendedGroupService extendedGroupService;
  private final CryptographerProvider systemCryptographerProvider;

  /**
   * All six dependencies are stored exactly as given, with no null checks, so a null only fails
   * when its getter's result is used.
   */
  public ApiKeyServiceProvider(
      SecurityContextProvider securityContextProvider,
      GroupServiceHelper groupServiceHelper,
      ExtendedTypeService extendedTypeService,
      CertificateService certificateService,
      ExtendedGroupService extendedGroupService,
      CryptographerProvider systemCryptographerProvider) {
    this.securityContextProvider = securityContextProvider;
    this.groupServiceHelper = groupServiceHelper;
    this.extendedTypeService = extendedTypeService;
    this.certificateService = certificateService;
    this.extendedGroupService = extendedGroupService;
    this.systemCryptographerProvider = systemCryptographerProvider;
  }

  public CertificateService getCertificateService() {
    return certificateService;
  }

  public SecurityContextProvider getSecurityContextProvider() {
    return securityContextProvider;
  }

  public GroupServiceHelper getGroupServiceHelper() {
    return groupServiceHelper;
  }

  public ExtendedTypeService getExtendedTypeService() {
    return extendedTypeService;
  }

  public ExtendedGroupService getExtendedGroupService() {
    return extendedGroupService;
  }

  /**
   * Whether successive calls return the same Cryptographer depends on the provider, so callers
   * should not cache it on the assumption that they do.
   */
  public Cryptographer getSystemCryptographer() {
    return systemCryptographerProvider.get();
  }
}
