/*
 * Fills one ApiKey through chained setters and hands it out from build. The key is made along with
 * the builder, so build returns that same instance every time, and setter calls after build still
 * change it; fields left unset keep the ApiKey defaults.
 */
package com.torneno.apikey.persistence;

import java.util.Date;

public final class ApiKeyBuilder {
  private final ApiKey apiKey = new ApiKey();

  private ApiKeyBuilder() {}

  public static ApiKeyBuilder builder() {
    return new ApiKeyBuilder();
  }

  public ApiKeyBuilder uuid(String uuid) {
    apiKey.setUuid(uuid);
    return this;
  }

  public ApiKeyBuilder serviceAccountId(Long serviceAccountId) {
    apiKey.setServiceAccountId(serviceAccountId);
    return this;
  }

  public ApiKeyBuilder alias(String alias) {
    apiKey.setAlias(alias);
    return this;
  }

  public ApiKeyBuilder owner(ApiKeyOwner owner) {
    apiKey.setOwner(owner);
    return this;
  }

  public ApiKeyBuilder ownerId(String ownerId) {
    apiKey.setOwnerId(ownerId);
    return this;
  }

  public ApiKeyBuilder active(boolean active) {
    apiKey.setActive(active);
    return this;
  }

  public ApiKeyBuilder userId(Long userId) {
    apiKey.setUserId(userId);
    return this;
  }

  /**
   * Takes epoch milliseconds, e.g. 1000 becomes a Date one second after the epoch, which ApiKey
   * stores as a Timestamp.
   */
  public ApiKeyBuilder createdDate(long createdDate) {
    apiKey.setCreatedDate(new Date(createdDate));
    return this;
  }

  public ApiKeyBuilder lastUsedDate(long lastUsedDate) {
    apiKey.setLastUsedDate(new Date(lastUsedDate));
    return this;
  }

  public ApiKey build() {
    return apiKey;
  }
}
