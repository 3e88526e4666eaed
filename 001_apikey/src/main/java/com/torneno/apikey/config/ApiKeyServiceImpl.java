/*
 * Manages API keys: it issues signed tokens, stores their metadata, validates presented tokens,
 * and renames, deactivates, reactivates and revokes stored keys. Creating a key takes two calls.
 * createToken checks the cap and returns a fresh UUID with its signed token, then
 * persistTokenMetadata stores a record for that UUID. Each change loads the key by id, returns
 * false when nothing would change, and otherwise updates it and writes an audit event. Validation
 * recovers the UUID from the token and checks the key's state and its service account.
 */
package com.torneno.apikey.config;

import com.torneno.apikey.access.MembershipCheck;
import com.torneno.apikey.crypto.ApiKeyTokenizer;
import com.torneno.apikey.exceptions.ApiKeyAliasFormatException;
import com.torneno.apikey.exceptions.ApiKeyException;
import com.torneno.apikey.exceptions.ApiKeyInactiveException;
import com.torneno.apikey.exceptions.ApiKeyMaximumLimitException;
import com.torneno.apikey.exceptions.ApiKeyNotFoundException;
import com.torneno.apikey.exceptions.ApiKeyRevokedException;
import com.torneno.apikey.exceptions.ApiKeyTokenSignException;
import com.torneno.apikey.exceptions.ApiKeyTokenVerifyException;
import com.torneno.apikey.logging.ApiKeyAuditLogEvent;
import com.torneno.apikey.persistence.ApiKey;
import com.torneno.apikey.persistence.ApiKeyBuilder;
import com.torneno.apikey.persistence.ApiKeyDao;
import com.torneno.apikey.persistence.ApiKeyEntity;
import com.torneno.apikey.persistence.ApiKeyOwner;
import com.torneno.securetoken.InvalidSignatureException;
import com.torneno.securetoken.InvalidTokenException;
import com.torneno.security.user.service.EnsureCurrentUserIsInPrimaryDataSourceAspect;
import com.torneno.services.exceptions.InvalidUserException;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public class ApiKeyServiceImpl implements ApiKeyService {
  private final ApiKeyDaoProvider apiKeyDaoProvider;
  private final AuditLogger auditLogger;
  private final ApiKeyTokenizer apiKeyTokenizer;

  private final MembershipCheck membershipCheck;

  public ApiKeyServiceImpl(
      ApiKeyDaoProvider apiKeyDaoProvider,
      AuditLogger auditLogger,
      ApiKeyTokenizer apiKeyTokenizer,
      MembershipCheck membershipCheck) {
    this.apiKeyDaoProvider = apiKeyDaoProvider;
    this.auditLogger = auditLogger;
    this.apiKeyTokenizer = apiKeyTokenizer;
    this.membershipCheck = membershipCheck;
  }

  @EnsureCurrentUserIsInPrimaryDataSourceAspect.RequiresCurrentUserInPrimaryDataSource
  @Override
  public TokenCreateResult createToken() throws ApiKeyException {
    checkApiKeyLimit();
    String uuid = apiKeyTokenizer.createRandomUUIDString();
    String token = encodeApiKeyId(uuid);
    return new TokenCreateResult(uuid, token);
  }

  @Override
  public Long persistTokenMetadata(String uuid, String alias, Long serviceAcctId, ApiKeyOwner owner, String ownerId) throws ApiKeyException {
    // The service account is checked before the alias, so a non-service account is reported even
    // when the alias is also invalid.
    membershipCheck.checkServiceAccount(serviceAcctId);
    ensureValidAliasFormat(alias);
    ApiKey apiKey = ApiKeyBuilder.builder()
        .uuid(uuid)
        .serviceAccountId(serviceAcctId)
        .alias(sanitizeAlias(alias))
        .owner(owner)
        .ownerId(ownerId)
        .build();
    Long id = getApiKeyDao().create(apiKey);
    // The audit entry is written only after the DAO create returns an id. A failing create throws
    // before anything is logged.
    auditLogger.log(ApiKeyAuditLogEvent.CREATED, apiKey, ".create");
    return id;
  }

  private void checkApiKeyLimit() throws ApiKeyMaximumLimitException {
    ApiKeyDao apiKeyDao = getApiKeyDao();
    long numberOfNonRevokedKeys = apiKeyDao.countNonRevoked();
    // Example: with 249 non-revoked keys, creation proceeds; at 250, 250 >= 250 throws.
    if (numberOfNonRevokedKeys >= ApiKeyConstants.MAXIMUM_NUMBER_OF_KEYS) {
      throw new ApiKeyMaximumLimitException();
    }
  }

  @Override
  public ApiKey validateToken(String token) throws ApiKeyException {
    String uuid = decodeToken(token);
    Optional<ApiKey> apiKeyOptional = getApiKey(uuid);
    if (!apiKeyOptional.isPresent()) { throw new ApiKeyNotFoundException(); }
    ApiKey apiKey = apiKeyOptional.get();
    if (!apiKey.isActive()) { throw new ApiKeyInactiveException(); }
    if (apiKey.isRevoked()) { throw new ApiKeyRevokedException(); }

    membershipCheck.checkServiceAccount(apiKey.getServiceAccountId());
    // Only the returned ApiKey object gets the new last-used date; this method makes no DAO call.
    apiKey.setLastUsedDate(new Date());
    return apiKey;
  }

  @Override
  public boolean renameToken(long tokenId, String alias) throws ApiKeyException {
    // A null alias counts as "no change" and returns false without touching the store, while a
    // blank alias throws below.
    if (alias == null) { return false; }
    ensureValidAliasFormat(alias);
    alias = sanitizeAlias(alias);

    ApiKeyDao apiKeyDao = getApiKeyDao();
    Optional<ApiKey> apiKeyOptional = apiKeyDao.getForId(tokenId);
    if (!apiKeyOptional.isPresent()) { throw new ApiKeyNotFoundException(); }
    ApiKey apiKey = apiKeyOptional.get();
    // The stored alias is compared with the trimmed alias, so renaming "Ops" to "  Ops " returns
    // false and writes no audit entry.
    if (alias.equals(apiKey.getAlias())) { return false; }
    apiKey.setAlias(alias);
    apiKeyDao.rename(apiKey);

    auditLogger.log(ApiKeyAuditLogEvent.RENAMED, apiKey, ".rename");
    return true;
  }

  @Override
  public boolean deactivateToken(long tokenId) throws ApiKeyException {
    return setApiKey(tokenId, false);
  }

  @Override
  public boolean reactivateToken(long tokenId) throws ApiKeyException {
    return setApiKey(tokenId, true);
  }

  @Override
  public boolean revokeToken(long tokenId) throws ApiKeyException {
    ApiKeyDao apiKeyDao = getApiKeyDao();
    Optional<ApiKey> apiKeyOptional = apiKeyDao.getForId(tokenId);
    if (!apiKeyOptional.isPresent()) { throw new ApiKeyNotFoundException(); }

    ApiKey apiKey = apiKeyOptional.get();
    // Revocation only goes one way: an already revoked key returns false, and this class only ever
    // sets the flag to true.
    if (apiKey.isRevoked()) { return false; }

    apiKey.setRevoked(true);
    apiKeyDao.update(apiKey);

    auditLogger.log(ApiKeyAuditLogEvent.DELETED, apiKey, ".delete");
    return true;
  }

  /**
   * The alias must be non-null because it is trimmed before the DAO query, which matches the
   * trimmed form that is stored.
   */
  @Override
  public boolean checkAliasUnique(Long id, String alias) {
    alias = sanitizeAlias(alias);
    return getApiKeyDao().isAliasUnique(id, alias);
  }

  @Override
  public List<ApiKeyEntity> getActiveTokens() {
    return getTokens(true);
  }

  @Override
  public List<ApiKeyEntity> getInactiveTokens() {
    return getTokens(false);
  }

  @Override
  public List<ApiKeyEntity> getAllTokens() {
    return getTokens(getApiKeyDao()::findAll);
  }

  @Override
  public ApiKeyEntity getToken(ApiKeyOwner owner, String ownerId) throws ApiKeyNotFoundException {
    ApiKeyDao apiKeyDao = getApiKeyDao();
    Optional<ApiKey> apiKeyOptional = apiKeyDao.getForOwner(owner, ownerId);
    if (!apiKeyOptional.isPresent()) { throw new ApiKeyNotFoundException(); }
    return apiKeyOptional.get();
  }

  private List<ApiKeyEntity> getTokens(boolean isActive) {
    return getTokens(() -> getApiKeyDao().findAllWithActive(isActive));
  }

  /**
   * Shared by the three list queries. An InvalidUserException from the DAO query produces an empty
   * list instead of an error.
   */
  private List<ApiKeyEntity> getTokens(Supplier<List<ApiKey>> getApiKeys) {
    try {
      List<ApiKey> apiKeys = getApiKeys.get();
      return castToEntity(apiKeys);
    } catch (InvalidUserException e) {
      return Collections.emptyList();
    }
  }

  /**
   * Each ApiKey returned by the DAO must also be an ApiKeyEntity; otherwise the cast throws
   * ClassCastException.
   */
  private List<ApiKeyEntity> castToEntity(List<ApiKey> apiKeys) {
    return apiKeys
      .stream()
      .map(a -> (ApiKeyEntity) a)
      .collect(Collectors.toList());
  }

  private Optional<ApiKey> getApiKey(String uuid) {
    ApiKeyDao apiKeyDao = getApiKeyDao();
    return apiKeyDao.getForUuid(uuid);
  }

  private boolean setApiKey(long tokenId, boolean isActive) throws ApiKeyNotFoundException {
    ApiKeyDao apiKeyDao = getApiKeyDao();
    Optional<ApiKey> apiKeyOptional = apiKeyDao.getForId(tokenId);
    if (!apiKeyOptional.isPresent()) { throw new ApiKeyNotFoundException(); }

    ApiKey apiKey = apiKeyOptional.get();
    // A request for the state the key already has returns false with no update or audit. For
    // example, deactivating an inactive key does nothing.
    if (apiKey.isActive() == isActive) { return false; }

    apiKey.setActive(isActive);
    apiKeyDao.update(apiKey);

    auditLogger.log(
        isActive ? ApiKeyAuditLogEvent.REACTIVATED : ApiKeyAuditLogEvent.DEACTIVATED,
        apiKey,
        isActive ? ".reactivate" : ".deactivate");
    return true;
  }

  private ApiKeyDao getApiKeyDao() {
    return apiKeyDaoProvider.getDao();
  }

  /**
   * Recovers the UUID from a signed token, turning signature or token-format failures into
   * ApiKeyTokenVerifyException.
   */
  private String decodeToken(String token) throws ApiKeyTokenVerifyException {
    try {
      return apiKeyTokenizer.verify(token);
    } catch (InvalidSignatureException | InvalidTokenException e) {
      throw new ApiKeyTokenVerifyException(e);
    }
  }

  private String encodeApiKeyId(String apiKeyId) throws ApiKeyTokenSignException {
    try {
      return apiKeyTokenizer.create(apiKeyId);
    } catch (InvalidSignatureException | InvalidTokenException e) {
      throw new ApiKeyTokenSignException(e);
    }
  }

  /**
   * StringUtils.isBlank catches null, empty and whitespace-only aliases, and the length check
   * rejects, for example, a 256-character alias.
   */
  private void ensureValidAliasFormat(String alias) throws ApiKeyAliasFormatException {
    if (StringUtils.isBlank(alias)) {
      throw new ApiKeyAliasFormatException();
    }
    if (alias.length() > 255) {
      throw new ApiKeyAliasFormatException();
    }
  }

  private String sanitizeAlias(String alias) {
    return alias.trim();
  }
}
