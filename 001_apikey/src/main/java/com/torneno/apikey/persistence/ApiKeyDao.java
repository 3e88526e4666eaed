package com.torneno.apikey.persistence;

import java.util.List;
import java.util.Optional;

/**
 * Store of API keys. Revoked keys are deleted keys to the user: the lists, the owner lookup and the
 * count leave them out, while the id and uuid lookups still find them.
 */
public interface ApiKeyDao {

  /**
   * Stores a new key and returns its id. The creator and created date are filled in where the key
   * has none: the calling user and now.
   */
  Long create(ApiKey apiKey);

  long countNonRevoked();

  /**
   * True when no live key of the service account (of any account when null) has the alias.
   */
  boolean isAliasUnique(Long serviceAccountId, String alias);

  Optional<ApiKey> getForId(long id);

  Optional<ApiKey> getForUuid(String uuid);

  Optional<ApiKey> getForOwner(ApiKeyOwner owner, String ownerId);

  void rename(ApiKey apiKey);

  void update(ApiKey apiKey);

  List<ApiKey> findAll();

  List<ApiKey> findAllWithActive(boolean active);

  void deleteAll();
}
