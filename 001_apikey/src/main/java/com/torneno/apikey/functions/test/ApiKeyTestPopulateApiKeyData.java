/*
 * Loads API key records, passed as a typed list value, into the API key store and returns the new
 * key ids as a list of integers. An optional flag first deletes every existing key. For each
 * record it makes sure the creator and the service account exist as users and writes their ids
 * onto the record. It then converts the record to an entity and creates it while running as the
 * creator. The work happens inside activate, which is marked transactional; commit and rollback do
 * nothing.
 */
package com.torneno.apikey.functions.test;

import com.torneno.apikey.config.ApiKeyDaoProvider;
import com.torneno.apikey.persistence.ApiKey;
import com.torneno.apikey.persistence.ApiKeyBuilder;
import com.torneno.apikey.persistence.ApiKeyDao;
import com.torneno.apikey.persistence.ApiKeyOwner;
import com.torneno.core.expr.exceptions.ParameterCountException;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.reaction.InternalTestingReactionFunction;
import com.torneno.expr.server.ServerAPI;
import com.torneno.security.auth.SpringSecurityContextHelper;
import com.torneno.security.user.service.UserService;
import com.torneno.type.ExtendedDataTypeProvider;
import com.torneno.type.cdt.ApiKeyDto;

import java.util.LinkedList;
import java.util.List;

import org.springframework.transaction.annotation.Transactional;

public class ApiKeyTestPopulateApiKeyData extends InternalTestingReactionFunction {

  private static final String REACTION_KEY = "test.apiKey.populateApiKeyData";
  private transient ExtendedDataTypeProvider dataTypeProvider;
  private transient ApiKeyDaoProvider apiKeyDaoProvider;
  private transient UserService userService;

  public ApiKeyTestPopulateApiKeyData(ApiKeyDaoProvider apiKeyDaoProvider, ExtendedDataTypeProvider extendedDataTypeProvider, UserService userService) {
    this.apiKeyDaoProvider = apiKeyDaoProvider;
    this.dataTypeProvider = extendedDataTypeProvider;
    this.userService = userService;
  }

  @Override
  public String getKey() {
    return REACTION_KEY;
  }

  @Override
  @Transactional
  public Value activate(Value[] value) {
    // Takes one or two arguments: index 0 is the list of key records and index 1 is an optional
    // boolean that clears existing keys.
    ParameterCountException.check(value, 1, 2);
    List<Integer> apiKeyIds = new LinkedList<>();
    ApiKeyDao apiKeyDao = apiKeyDaoProvider.getDao();

    // The delete runs before any create, so keys added by this call are never removed by it. With
    // only one argument, existing keys are kept.
    if (value.length > 1) {
      boolean clearExistingApiKeys = value[1].booleanValue();
      if (clearExistingApiKeys) {
        apiKeyDao.deleteAll();
      }
    }

    List<ApiKeyDto> apiKeyDtos = ApiKeyDto.listOf(ServerAPI.valueToTypedValue(value[0]), dataTypeProvider);
    for (ApiKeyDto apiKeyDto : apiKeyDtos) {
      String creator = apiKeyDto.getCreatedByUserName();
      String serviceAccount = apiKeyDto.getServiceAccountName();
      // Both users are ensured before getUserRef runs, so the lookups that follow can find them
      // even on a fresh system.
      userService.ensureUsersExist(new String[] {creator, serviceAccount});
      apiKeyDto.setUserId(userService.getUserRef(creator).getId());
      apiKeyDto.setServiceAccountId(userService.getUserRef(serviceAccount).getId());
      // The create runs in the creator's security context, so the key is created as that user
      // rather than as the caller.
      Long apiKeyId = SpringSecurityContextHelper.runAs(creator, () -> {
        return apiKeyDao.create(convertRecordToEntity(apiKeyDto));
      });
      // The Long id is narrowed with intValue, so an id above Integer.MAX_VALUE would wrap in the
      // returned list.
      apiKeyIds.add(apiKeyId.intValue());
    }
    // Ids come back in the same order as the input records. An empty input list yields an empty
    // list.
    return Type.LIST_OF_INTEGER.valueOf(apiKeyIds.toArray(new Integer[0]));
  }

  @Override
  public void commit(Value[] args, Value result) {
  }

  @Override
  public void rollback(Value[] args, Value result) {
  }

  /**
   * Dates become epoch milliseconds through getTime, so createdDate must be non-null. The owner
   * string must match an ApiKeyOwner constant name exactly, or valueOf throws
   * IllegalArgumentException.
   */
  private ApiKey convertRecordToEntity(ApiKeyDto apiKeyDto) {
    ApiKeyBuilder apiKeyBuilder = ApiKeyBuilder.builder()
        .active(apiKeyDto.isIsActive())
        .alias(apiKeyDto.getAlias())
        .serviceAccountId(apiKeyDto.getServiceAccountId())
        .userId(apiKeyDto.getUserId())
        .uuid(apiKeyDto.getUuid())
        .createdDate(apiKeyDto.getCreatedDate().getTime())
        .owner(ApiKeyOwner.valueOf(apiKeyDto.getOwner()))
        .ownerId(apiKeyDto.getOwnerId());
    // When the record has no last-used date, the builder's lastUsedDate is never set.
    if (apiKeyDto.getLastUsedDate() != null) {
      apiKeyBuilder.lastUsedDate(apiKeyDto.getLastUsedDate().getTime());
    }
    return apiKeyBuilder.build();
  }
}
