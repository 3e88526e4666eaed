/*
 * Turns stored API key entities into ApiKeyDto records for display, adding the creator's username,
 * the service account's username and a service-account status. The list path first gathers
 * distinct ids, resolves names with two batched lookups and computes each service account's status
 * once. The single-key path makes the same lookups one by one. Both paths then build the DTO
 * through the private toApiKeyDto, using prepared id-to-name and id-to-status maps.
 */
package com.torneno.apikey.config;

import com.torneno.apikey.access.MembershipCheck;
import com.torneno.apikey.persistence.ApiKeyEntity;
import com.torneno.security.user.service.UserService;
import com.torneno.suiteapi.personalization.User;
import com.torneno.type.ExtendedTypeService;
import com.torneno.type.cdt.ApiKeyDto;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class ApiKeyDtoMapper {
  private final ApiKeyServiceProvider apiKeyServiceProvider;
  private final UserService userService;
  private final MembershipCheck membershipCheck;
  private final UserServiceFacade userServiceFacade;

  /**
   * Deactivation is checked before membership, so a deactivated user outside the group is reported
   * as INACTIVE, not NOT_A_SERVICE_ACCOUNT.
   */
  private enum ServiceAccountStatus {
    VALID, INACTIVE, NOT_A_SERVICE_ACCOUNT;
  }

  public ApiKeyDtoMapper(ApiKeyServiceProvider apiKeyServiceProvider, UserService userService, MembershipCheck membershipCheck, UserServiceFacade userServiceFacade) {
    this.apiKeyServiceProvider = apiKeyServiceProvider;
    this.userService = userService;
    this.membershipCheck = membershipCheck;
    this.userServiceFacade = userServiceFacade;
  }

  /**
   * The sets remove duplicate ids. For example, keys (creator 5, service 9) and (creator 6,
   * service 9) give creatorIds {5,6} and serviceAccountIds {9}, so account 9's status is computed
   * only once.
   */
  List<ApiKeyDto> toApiKeyDtoList(List<ApiKeyEntity> apiKeys) {
    Set<Long> creatorIds = Sets.newHashSet();
    Set<Long> serviceAccountIds = Sets.newHashSet();
    for (ApiKeyEntity apiKey : apiKeys) {
      serviceAccountIds.add(apiKey.getServiceAccountId());
      creatorIds.add(apiKey.getUserId());
    }
    Map<Long, String> idToServiceAccountName = userService.getUsernamesFromIds(serviceAccountIds);
    Map<Long, ServiceAccountStatus> idToAccountValid = getValidServiceAccounts(idToServiceAccountName);
    Map<Long, String> idToUsername = userService.getUsernamesFromIds(creatorIds);
    // Service-account names are merged into the creator map so that one map answers both lookups.
    // If an id is both a creator and a service account, the service-account lookup's name
    // overwrites the creator lookup's name.
    idToUsername.putAll(idToServiceAccountName);

    return apiKeys
        .stream()
        .map(key -> toApiKeyDto(key, idToUsername, idToAccountValid))
        .collect(Collectors.toList());
  }

  /**
   * Single-key counterpart used by ApiKeyDtoService.getToken. It builds one-entry maps so it can
   * reuse the shared private overload.
   */
  ApiKeyDto toApiKeyDto(ApiKeyEntity apiKey) {
    Long serviceAccountId = apiKey.getServiceAccountId();
    Long creatorId = apiKey.getUserId();
    String serviceAccountName = userService.getUsernameFromId(serviceAccountId);

    ServiceAccountStatus serviceAccountStatus = getValidServiceAccount(serviceAccountName);
    Map<Long, ServiceAccountStatus> idToAccountValid = Collections.singletonMap(serviceAccountId, serviceAccountStatus);

    String username = userService.getUsernameFromId(creatorId);
    // If creatorId equals serviceAccountId, the second put overwrites the first, leaving a single
    // entry that holds the service account's name.
    Map<Long, String> idToUsername = new HashMap<Long, String>() {{
      put(creatorId, username);
      put(serviceAccountId, serviceAccountName);
    }};
    return toApiKeyDto(apiKey, idToUsername, idToAccountValid);
  }

  /**
   * ImmutableMap.Builder rejects duplicate keys at build time, but these keys come from a Map, so
   * each one appears only once.
   */
  private Map<Long, ServiceAccountStatus> getValidServiceAccounts(Map<Long, String> serviceAccountMap) {
    ImmutableMap.Builder<Long, ServiceAccountStatus> validAccountsMap = ImmutableMap.builder();
    for (Map.Entry<Long, String> entry : serviceAccountMap.entrySet()) {
      Long userId = entry.getKey();
      String username = entry.getValue();
      validAccountsMap.put(userId, getValidServiceAccount(username));
    }
    return validAccountsMap.build();
  }

  private ServiceAccountStatus getValidServiceAccount(String username) {
    boolean userIsDeactivated = isUserDeactivated(username);
    if (userIsDeactivated) {
      return ServiceAccountStatus.INACTIVE;
    }
    return membershipCheck.isInServiceAccountGroup(username) ? ServiceAccountStatus.VALID : ServiceAccountStatus.NOT_A_SERVICE_ACCOUNT;
  }

  private ApiKeyDto toApiKeyDto(ApiKeyEntity apiKey, Map<Long, String> usernameMap, Map<Long, ServiceAccountStatus> accountValidMap) {
    // A null entity yields a null DTO before any map lookup or type-service call.
    if (apiKey == null) { return null; }

    Long creatorId = apiKey.getUserId();
    Long serviceAccountId = apiKey.getServiceAccountId();
    ServiceAccountStatus serviceAccountStatus = accountValidMap.get(serviceAccountId);

    ExtendedTypeService typeService = apiKeyServiceProvider.getExtendedTypeService();
    ApiKeyDto dto = new ApiKeyDto(typeService);
    dto.setId(apiKey.getId());
    dto.setUserId(creatorId);
    dto.setUuid(apiKey.getUuid());
    dto.setServiceAccountId(serviceAccountId);
    dto.setServiceAccountName(usernameMap.get(serviceAccountId));
    dto.setCreatedByUserName(usernameMap.get(creatorId));
    dto.setAlias(apiKey.getAlias());
    dto.setLastUsedDate(apiKey.getLastUsedDate());
    dto.setCreatedDate(apiKey.getCreatedDate());
    dto.setIsActive(apiKey.isActive());
    dto.setServiceAccountStatus(serviceAccountStatus.name());
    dto.setOwner(apiKey.getOwner().toString());
    dto.setOwnerId(apiKey.getOwnerId());
    return dto;
  }

  /**
   * Loads the full User by username. A status of exactly 0 counts as deactivated, and any other
   * value counts as active.
   */
  private boolean isUserDeactivated(String username) {
    User user = userServiceFacade.getUser(username);
    // status 0 marks a deactivated user
    return user.getStatus() == 0;
  }
}
