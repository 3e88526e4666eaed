// Stand-in for the platform's part of the Spring context: creates the platform beans that the API key
// module's configurations use, from the stand-ins in this folder.
package com.torneno.stubs;

import com.torneno.ag.ExtendedGroupService;
import com.torneno.ag.ExtendedUserService;
import com.torneno.ap2.portal.SiteLocaleSettingsProvider;
import com.torneno.common.config.AppianPersistenceDaoProvider;
import com.torneno.common.crypto.CryptographerProvider;
import com.torneno.common.monitoring.MonitoringConfiguration;
import com.torneno.features.FeatureToggleClient;
import com.torneno.features.internal.FeatureToggleDefinition;
import com.torneno.runtime.SystemAdminChecker;
import com.torneno.security.auth.AppianApiKeyAuth;
import com.torneno.security.auth.GroupServiceHelper;
import com.torneno.security.auth.HttpBasicAuthenticationEntryPoint;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.security.ssl.CertificateService;
import com.torneno.security.user.service.UserService;
import com.torneno.suiteapi.personalization.UserProfileService;
import com.torneno.suiteapi.security.auth.AppianUserDetailsService;
import com.torneno.type.ExtendedDataTypeProvider;
import com.torneno.type.ExtendedTypeService;

import java.security.NoSuchAlgorithmException;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.ProviderNotFoundException;

@Configuration
public class PlatformStubSpringConfig {

  @Bean
  public UserDirectory userDirectory() {
    return new UserDirectory();
  }

  @Bean
  public UserService userService(UserDirectory directory) {
    return new UserService(directory);
  }

  @Bean
  public ExtendedUserService extendedUserService(UserDirectory directory) {
    return new ExtendedUserService(directory);
  }

  @Bean
  public UserProfileService userProfileService(UserDirectory directory) {
    return new UserProfileService(directory);
  }

  @Bean
  public ExtendedGroupService extendedGroupService(UserDirectory directory) {
    return new ExtendedGroupService(directory);
  }

  @Bean
  public GroupServiceHelper groupServiceHelper(UserDirectory directory) {
    return new GroupServiceHelper(directory);
  }

  @Bean
  public AppianUserDetailsService appianUserDetailsService(UserDirectory directory) {
    return new AppianUserDetailsService(directory);
  }

  @Bean
  public SecurityContextProvider securityContextProvider(UserDirectory directory) {
    return new SecurityContextProvider(directory);
  }

  @Bean
  public SystemAdminChecker systemAdminChecker(UserDirectory directory) {
    return new SystemAdminChecker(directory);
  }

  @Bean
  public CertificateService certificateService() {
    return new CertificateService();
  }

  @Bean
  public CryptographerProvider systemCryptographerProvider() throws NoSuchAlgorithmException {
    return new CryptographerProvider();
  }

  @Bean
  public ExtendedTypeService extendedTypeService() {
    return new ExtendedTypeService();
  }

  @Bean
  public ExtendedDataTypeProvider extendedDataTypeProvider() {
    return new ExtendedDataTypeProvider();
  }

  @Bean
  public SiteLocaleSettingsProvider siteLocaleSettingsProvider() {
    return new SiteLocaleSettingsProvider();
  }

  @Bean
  public MonitoringConfiguration monitoringConfiguration() {
    return new MonitoringConfiguration();
  }

  @Bean
  public AppianPersistenceDaoProvider appianPersistenceDaoProvider() {
    return new AppianPersistenceDaoProvider();
  }

  @Bean
  public FeatureToggleClient featureToggleClient(List<FeatureToggleDefinition> definitions) {
    return new FeatureToggleClient(definitions);
  }

  @Bean
  public HttpBasicAuthenticationEntryPoint httpBasicAuthenticationEntryPoint() {
    return new HttpBasicAuthenticationEntryPoint();
  }

  /** Asks the API key authenticators, highest priority first; the first one used gives the answer. */
  @Bean
  public AuthenticationManager authenticationManager(ObjectProvider<AppianApiKeyAuth> apiKeyAuths) {
    return authentication -> apiKeyAuths.stream()
        .sorted(Comparator.comparingInt(AppianApiKeyAuth::getPriority).reversed())
        .map(auth -> auth.authenticateIfUsed(authentication))
        .filter(Objects::nonNull)
        .findFirst()
        .orElseThrow(() -> new ProviderNotFoundException("No authenticator for " + authentication.getClass().getName()));
  }

  @Bean
  public ExpressionRegistry expressionRegistry() {
    return new ExpressionRegistry();
  }
}
