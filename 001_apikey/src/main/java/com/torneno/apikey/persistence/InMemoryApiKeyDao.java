/*
 * Implements ApiKeyDao on a concurrent map sorted by id, with ids drawn from a counter. Every
 * listing and count goes through live(), which drops revoked keys, while getForId and getForUuid
 * search the whole map. create takes the creator from the current security context, so it needs a
 * logged-in caller when the key has no user id.
 */
package com.torneno.apikey.persistence;

import com.torneno.security.auth.SecurityContextProvider;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Keeps the keys in memory, in id order. Like a managed entity store, the lookups return the stored
 * key itself, so a change made to it stays.
 */
public class InMemoryApiKeyDao implements ApiKeyDao {
  private final Map<Long, ApiKey> apiKeys = new ConcurrentSkipListMap<>();
  /**
   * Starts at 1 and only counts up; deleteAll clears the map but not this counter, so ids are not
   * reused: after keys 1 to 3 and deleteAll, the next key gets 4.
   */
  private final AtomicLong nextId = new AtomicLong(1);
  private final SecurityContextProvider securityContextProvider;

  public InMemoryApiKeyDao(SecurityContextProvider securityContextProvider) {
    this.securityContextProvider = securityContextProvider;
  }

  @Override
  public Long create(ApiKey apiKey) {
    if (apiKey.getUserId() == null) {
      apiKey.setUserId(securityContextProvider.get().getUserRef().getId());
    }
    if (apiKey.getCreatedDate() == null) {
      apiKey.setCreatedDate(new Date());
    }
    Long id = nextId.getAndIncrement();
    apiKey.setId(id);
    apiKeys.put(id, apiKey);
    return id;
  }

  @Override
  public long countNonRevoked() {
    return live().count();
  }

  @Override
  public boolean isAliasUnique(Long serviceAccountId, String alias) {
    // Compares aliases exactly, with no trimming or case folding, so callers must normalise them
    // first; a null account id widens the check to every live key.
    return live()
        .filter(k -> serviceAccountId == null || serviceAccountId.equals(k.getServiceAccountId()))
        .noneMatch(k -> Objects.equals(alias, k.getAlias()));
  }

  @Override
  public Optional<ApiKey> getForId(long id) {
    return Optional.ofNullable(apiKeys.get(id));
  }

  @Override
  public Optional<ApiKey> getForUuid(String uuid) {
    return apiKeys.values().stream().filter(k -> Objects.equals(uuid, k.getUuid())).findFirst();
  }

  @Override
  public Optional<ApiKey> getForOwner(ApiKeyOwner owner, String ownerId) {
    return live().filter(k -> owner == k.getOwner() && Objects.equals(ownerId, k.getOwnerId())).findFirst();
  }

  @Override
  public void rename(ApiKey apiKey) {
    // Both rename and update put by id; ConcurrentSkipListMap rejects a null key, so the key must
    // already carry the id that create gave it.
    apiKeys.put(apiKey.getId(), apiKey);
  }

  @Override
  public void update(ApiKey apiKey) {
    apiKeys.put(apiKey.getId(), apiKey);
  }

  @Override
  public List<ApiKey> findAll() {
    return live().collect(Collectors.toList());
  }

  @Override
  public List<ApiKey> findAllWithActive(boolean active) {
    return live().filter(k -> k.isActive() == active).collect(Collectors.toList());
  }

  @Override
  public void deleteAll() {
    apiKeys.clear();
  }

  private Stream<ApiKey> live() {
    return apiKeys.values().stream().filter(k -> !k.isRevoked());
  }
}
