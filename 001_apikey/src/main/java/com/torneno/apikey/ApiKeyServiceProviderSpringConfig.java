/*
 * Builds one ApiKeyServiceProvider bean that bundles six injected platform services; the other API
 * key configurations inject this bean and read from it, as ApiKeySpringConfig does with
 * getSecurityContextProvider.
 */
package com.torneno.apikey;

import com.torneno.ag.ExtendedGroupService;
import com.torneno.apikey.config.ApiKeyServiceProvider;
import com.torneno.common.crypto.CryptographerProvider;
import com.torneno.security.auth.GroupServiceHelper;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.security.ssl.CertificateService;
import com.torneno.type.ExtendedTypeService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ApiKeyServiceProviderSpringConfig {
  @Autowired
  SecurityContextProvider securityContextProvider;
 
  @Autowired
  GroupServiceHelper groupServiceHelper;
 
  @Autowired
  ExtendedTypeService extendedTypeService;
 
  @Autowired
  CertificateService certificateService;
 
  @Autowired
  ExtendedGroupService extendedGroupService;

  /**
   * Resolved by type; the field name systemCryptographerProvider only serves as a fallback
   * qualifier if several CryptographerProvider beans exist.
   */
  @Autowired
  private CryptographerProvider systemCryptographerProvider;

  @Bean
  public ApiKeyServiceProvider apiKeyServiceProvider() { 
    // The arguments are positional and must keep the order of the constructor's parameters.
    return new ApiKeyServiceProvider(
        securityContextProvider,
        groupServiceHelper,
        extendedTypeService,
        certificateService,
        extendedGroupService,
        systemCryptographerProvider
    );
  }
}
