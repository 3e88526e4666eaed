/*
 * Wires the API key functions into Spring. Four functions are bundled into a single
 * FunctionSupplier keyed by each function's FN_ID, while deactivate, delete, generate, reactivate,
 * edit alias and create service account are each registered as their own bean. Test functions from
 * the functions.test package are registered the same way. Collaborators arrive through autowired
 * fields and are read when Spring calls the bean methods.
 */
package com.torneno.apikey;

import com.torneno.ag.ExtendedGroupService;
import com.torneno.apikey.access.MembershipCheck;
import com.torneno.apikey.config.ApiKeyDaoProvider;
import com.torneno.apikey.config.ApiKeyDtoMapper;
import com.torneno.apikey.config.ApiKeyDtoService;
import com.torneno.apikey.config.ApiKeyService;
import com.torneno.apikey.config.ApiKeyServiceProvider;
import com.torneno.apikey.config.AuditLogger;
import com.torneno.apikey.config.ServiceAccountService;
import com.torneno.apikey.config.TokenService;
import com.torneno.apikey.config.UserServiceFacade;
import com.torneno.apikey.crypto.ApiKeyTokenizer;
import com.torneno.apikey.functions.CheckAliasUniqueFunction;
import com.torneno.apikey.functions.CreateServiceAccountFunction;
import com.torneno.apikey.functions.DeactivateApiKeyFunction;
import com.torneno.apikey.functions.DeleteApiKeyFunction;
import com.torneno.apikey.functions.EditApiKeyAliasFunction;
import com.torneno.apikey.functions.GenerateApiKeyFunction;
import com.torneno.apikey.functions.GetApiKeysFunction;
import com.torneno.apikey.functions.IsServiceAccountFunction;
import com.torneno.apikey.functions.ReactivateApiKeyFunction;
import com.torneno.apikey.functions.SortApiKeysFunction;
import com.torneno.apikey.functions.test.ApiKeyTestPopulateApiKeyData;
import com.torneno.apikey.functions.test.DeleteUsersInternalTestFunction;
import com.torneno.apikey.functions.test.TestAddUsersToGroup;
import com.torneno.apikey.functions.test.TestRemoveUsersFromGroup;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.FunctionSupplier;
import com.torneno.runtime.SystemAdminChecker;
import com.torneno.security.user.service.UserService;
import com.torneno.type.ExtendedDataTypeProvider;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ApiKeyFunctionsSpringConfig {
  /**
   * Field injection completes on the configuration instance before Spring invokes its bean
   * methods, so each field is populated by the time the constructors below use it.
   */
  @Autowired
  ApiKeyService apiKeyService;

  @Autowired
  TokenService tokenService;

  @Autowired
  ServiceAccountService serviceAccountService;

  @Autowired
  ApiKeyDtoService apiKeyDtoService;

  @Autowired
  ApiKeyDtoMapper apiKeyDtoMapper;

  @Autowired
  ApiKeyDaoProvider apiKeyDaoProvider;

  @Autowired
  ApiKeyServiceProvider apiKeyServiceProvider;

  @Autowired
  ExtendedDataTypeProvider extendedDataTypeProvider;

  @Autowired
  UserService userService;

  @Autowired
  MembershipCheck membershipCheck;

  @Autowired
  SystemAdminChecker systemAdminChecker;

  @Autowired
  UserServiceFacade userServiceFacade;

  @Autowired
  AuditLogger auditLogger;

  @Autowired
  ApiKeyTokenizer apiKeyTokenizer;

  @Autowired
  ExtendedGroupService extendedGroupService;

  /**
   * Collects four functions into one FunctionSupplier; this method uses the SystemAdminChecker
   * that Spring passes as its parameter, resolved by type like the field of the same name.
   */
  @Bean
  public FunctionSupplier apiKeyFunctions(SystemAdminChecker systemAdminChecker) {
    // ImmutableMap keeps insertion order and rejects duplicate keys: if two FN_ID values were
    // equal, build() would throw IllegalArgumentException and the context would fail to start.
    Map<Id, Function> functionMap = ImmutableMap.<Id, Function>builder()
        .put(GetApiKeysFunction.FN_ID, new GetApiKeysFunction(apiKeyDtoService, systemAdminChecker))
        .put(SortApiKeysFunction.FN_ID, new SortApiKeysFunction(extendedDataTypeProvider, systemAdminChecker))
        .put(CheckAliasUniqueFunction.FN_ID, new CheckAliasUniqueFunction(apiKeyService, systemAdminChecker))
        .put(IsServiceAccountFunction.FN_ID, new IsServiceAccountFunction(membershipCheck))
        .build();

    return new FunctionSupplier(functionMap);
  }

  /**
   * Each of these functions is its own bean rather than an entry in the supplier map, and its bean
   * name is the method name, such as deactivateApiKeyFunction.
   */
  @Bean
  public DeactivateApiKeyFunction deactivateApiKeyFunction() {
    return new DeactivateApiKeyFunction(apiKeyService);
  }

  @Bean
  public DeleteApiKeyFunction deleteApiKeyFunction() {
    return new DeleteApiKeyFunction(apiKeyService);
  }

  @Bean
  public GenerateApiKeyFunction generateApiKeyFunction() {
    // Generation goes through TokenService, which ApiKeySpringConfig builds on top of
    // ApiKeyService and the user service.
    return new GenerateApiKeyFunction(tokenService);
  }

  @Bean
  public ReactivateApiKeyFunction reactivateApiKeyFunction() {
    return new ReactivateApiKeyFunction(apiKeyService);
  }

  @Bean
  public EditApiKeyAliasFunction editApiKeyAliasFunction() {
    return new EditApiKeyAliasFunction(apiKeyService);
  }

  @Bean
  public CreateServiceAccountFunction createServiceAccountFunction() {
    // Service account creation depends only on ServiceAccountService, which ApiKeySpringConfig
    // builds around the UserServiceFacade.
    return new CreateServiceAccountFunction(serviceAccountService);
  }

  @Bean
  TestAddUsersToGroup apiKeyTestAddUsersToServiceAccountsGroup() {
    return new TestAddUsersToGroup(apiKeyServiceProvider, userService);
  }

  @Bean
  TestRemoveUsersFromGroup apiKeyTestRemoveUsersFromServiceAccountsGroup() {
    return new TestRemoveUsersFromGroup(apiKeyServiceProvider, userService);
  }

  @Bean
  ApiKeyTestPopulateApiKeyData apiKeyTestPopulateApiKeyData() {
    return new ApiKeyTestPopulateApiKeyData(apiKeyDaoProvider, extendedDataTypeProvider, userService);
  }

  @Bean 
  DeleteUsersInternalTestFunction apiKeyTestDeleteUsers() {
    return new DeleteUsersInternalTestFunction(userService);
  }
}
