/*
 * Creates the core API key beans and fixes the order in which they depend on each other. The
 * secret initializer runs at creation time and feeds the secret repository, which feeds the
 * tokenizer. The tokenizer, membership check, audit logger and DAO provider feed ApiKeyService,
 * which in turn backs the token service, DTO service, service account authenticator and metrics
 * logger. Services passed as method parameters are resolved from other bean methods, while the
 * autowired fields supply platform services.
 */
package com.torneno.apikey;

import com.torneno.ag.ExtendedGroupService;
import com.torneno.ag.ExtendedUserService;
import com.torneno.ap2.portal.SiteLocaleSettingsProvider;
import com.torneno.apikey.access.MembershipCheck;
import com.torneno.apikey.config.ApiKeyDaoProvider;
import com.torneno.apikey.config.ApiKeyDtoMapper;
import com.torneno.apikey.config.ApiKeyDtoService;
import com.torneno.apikey.config.ApiKeyService;
import com.torneno.apikey.config.ApiKeyServiceImpl;
import com.torneno.apikey.config.ApiKeyServiceProvider;
import com.torneno.apikey.config.AuditLogger;
import com.torneno.apikey.config.ServiceAccountService;
import com.torneno.apikey.config.ServiceAccountServiceImpl;
import com.torneno.apikey.config.TokenService;
import com.torneno.apikey.config.TokenServiceImpl;
import com.torneno.apikey.config.UserServiceFacade;
import com.torneno.apikey.crypto.ApiKeySecretInitializer;
import com.torneno.apikey.crypto.ApiKeySecretInitializerImpl;
import com.torneno.apikey.crypto.ApiKeySecretRepository;
import com.torneno.apikey.crypto.ApiKeySecretRepositoryImpl;
import com.torneno.apikey.crypto.ApiKeyTokenizer;
import com.torneno.apikey.crypto.ApiKeyTokenizerImpl;
import com.torneno.apikey.logging.ApiKeyDataMetricsLogScheduler;
import com.torneno.apikey.logging.ApiKeyDataMetricsLogger;
import com.torneno.apikey.persistence.ApiKeyDao;
import com.torneno.apikey.persistence.InMemoryApiKeyDao;
import com.torneno.apikey.runtime.ApiKeyAuthenticator;
import com.torneno.apikey.runtime.ApiKeyAuthenticatorWrapperImpl;
import com.torneno.apikey.runtime.ServiceAccountAuthenticator;
import com.torneno.common.config.AppianPersistenceDaoProvider;
import com.torneno.common.monitoring.MonitoringConfiguration;
import com.torneno.security.auth.AppianApiKeyAuth;
import com.torneno.security.auth.SpringSecurityContextHelper;
import com.torneno.security.user.service.UserService;
import com.torneno.suiteapi.personalization.UserProfile;
import com.torneno.suiteapi.personalization.UserProfileService;
import com.torneno.suiteapi.security.auth.AppianUserDetailsService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.transaction.annotation.Transactional;

@Configuration
public class ApiKeySpringConfig {
  /**
   * Besides its role as a constructor argument, apiKeyServiceProvider supplies the security
   * context provider handed to the DAO and the audit logger.
   */
  @Autowired
  private ApiKeyServiceProvider apiKeyServiceProvider;
  @Autowired
  private AppianPersistenceDaoProvider appianPersistenceDaoProvider;

  @Autowired
  private UserService userService;
  
  @Autowired
  private UserProfileService userProfileService;

  @Autowired
  private AppianUserDetailsService appianUserDetailsService;

  @Autowired
  private MonitoringConfiguration monitoringConfiguration;

  @Autowired
  private ExtendedUserService extendedUserService;

  @Autowired
  private ExtendedGroupService extendedGroupService;

  @Autowired
  private SiteLocaleSettingsProvider localeSettingsProvider;

  @Bean
  @Transactional
  public ApiKeySecretInitializer apiKeySecretInitializer() {
    // initApiKeySecret runs here, during bean creation, so by the time the repository bean below
    // receives this initializer its secret has already been initialised.
    ApiKeySecretInitializer initializer = new ApiKeySecretInitializerImpl(apiKeyServiceProvider);
    // The initialisation runs with admin rights, not the caller's.
    SpringSecurityContextHelper.runAsAdmin(initializer::initApiKeySecret);
    return initializer;
  }

  @Bean
  public ApiKeySecretRepository apiKeySecretRepository(ApiKeySecretInitializer apiKeySecretInitializer) {
    return new ApiKeySecretRepositoryImpl(apiKeyServiceProvider, apiKeySecretInitializer);
  }

  @Bean
  public UserServiceFacade apiKeyUserService() {
    return new UserServiceFacade(userService, extendedUserService, userProfileService, extendedGroupService, localeSettingsProvider);
  }

  @Bean
  public MembershipCheck membershipCheck(UserServiceFacade userServiceFacade) {
    return new MembershipCheck(apiKeyServiceProvider, userServiceFacade);
  }

  @Bean
  public ApiKeyTokenizer apiKeyTokenizer(ApiKeySecretRepository apiKeySecretRepository) {
    // The tokenizer reads the secret through the repository, which places it at the end of the
    // chain from initializer to repository to tokenizer.
    return new ApiKeyTokenizerImpl(apiKeySecretRepository);
  }

  @Bean
  public ApiKeyDao apiKeyDao() {
    return new InMemoryApiKeyDao(apiKeyServiceProvider.getSecurityContextProvider());
  }

  @Bean
  public ApiKeyDaoProvider apiKeyDaoProvider() {
    return new ApiKeyDaoProvider(appianPersistenceDaoProvider);
  }

  @Bean
  public ApiKeyService apiKeyService(ApiKeyDaoProvider apiKeyDaoProvider, MembershipCheck membershipCheck, ApiKeyTokenizer apiKeyTokenizer, AuditLogger auditLogger) {
    return new ApiKeyServiceImpl(apiKeyDaoProvider, auditLogger, apiKeyTokenizer, membershipCheck);
  }

  @Bean
  public TokenService tokenService(ApiKeyService apiKeyService) {
    return new TokenServiceImpl(apiKeyService, userService);
  }

  @Bean
  public ServiceAccountService serviceAccountService(UserServiceFacade userServiceFacade) {
    return new ServiceAccountServiceImpl(userServiceFacade);
  }

  @Bean
  public ApiKeyDtoService apiKeyDtoService(ApiKeyService apiKeyService, ApiKeyDtoMapper apiKeyDtoMapper) {
    return new ApiKeyDtoService(apiKeyService, apiKeyDtoMapper);
  }

  @Bean
  public ApiKeyDtoMapper apiKeyDtoMapper(MembershipCheck membershipCheck, UserServiceFacade userServiceFacade) {
    return new ApiKeyDtoMapper(apiKeyServiceProvider, userService, membershipCheck, userServiceFacade);
  }

  @Bean
  public AuditLogger auditLogger() {
    return new AuditLogger(userService, apiKeyServiceProvider.getSecurityContextProvider());
  }

  @Bean
  public AppianApiKeyAuth apiKeyAuthenticatorWrapper(ApiKeyAuthenticator<UserProfile> serviceAccountAuthenticator) {
    return new ApiKeyAuthenticatorWrapperImpl(appianUserDetailsService, serviceAccountAuthenticator);
  }

  @Bean
  public ApiKeyAuthenticator<UserProfile> serviceAccountAuthenticator(ApiKeyService apiKeyService) {
    return new ServiceAccountAuthenticator(apiKeyService, userProfileService, userService);
  }

  @Bean
  public ApiKeyDataMetricsLogger apiKeyDataMetricsLogger(ApiKeyService apiKeyService, UserServiceFacade userServiceFacade) {
    return new ApiKeyDataMetricsLogger(apiKeyService, apiKeyServiceProvider, userServiceFacade);
  }

  @Bean
  public ApiKeyDataMetricsLogScheduler apiKeyDataMetricsLogScheduler(ApiKeyDataMetricsLogger apiKeyDataMetricsLogger) {
    return new ApiKeyDataMetricsLogScheduler(monitoringConfiguration, apiKeyDataMetricsLogger);
  }
}
