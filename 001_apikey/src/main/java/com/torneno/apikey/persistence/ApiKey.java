/*
 * Holds one stored API key as a mutable bean whose getters and setters implement ApiKeyEntity.
 * Dates come in as any java.util.Date and are kept as new java.sql.Timestamp copies, so a caller
 * that changes its Date afterwards does not change the key. The AsLong getters give epoch
 * milliseconds or null, and identity returns the object itself.
 */
package com.torneno.apikey.persistence;

import java.sql.Timestamp;
import java.util.Date;

/**
 * The stored API key. A new key is active and not revoked.
 */
public class ApiKey implements ApiKeyEntity {
  private Long id;
  private Long userId;
  private String alias;
  private Timestamp createdDate;
  private Timestamp lastUsedDate;
  private boolean active = true;
  private boolean revoked = false;
  private String uuid;
  private Long serviceAccountId;
  private ApiKeyOwner owner;
  private String ownerId;

  @Override
  public Long getId() {
    return id;
  }

  @Override
  public void setId(Long id) {
    this.id = id;
  }

  @Override
  public Long getUserId() {
    return userId;
  }

  @Override
  public void setUserId(Long userId) {
    this.userId = userId;
  }

  @Override
  public String getAlias() {
    return alias;
  }

  @Override
  public void setAlias(String alias) {
    this.alias = alias;
  }

  @Override
  public Long getCreatedDateAsLong() {
    // Null when no created date was set, so callers that unbox this Long must check first;
    // otherwise milliseconds since the epoch, e.g. a key created at 2000 ms gives 2000.
    return createdDate == null ? null : createdDate.getTime();
  }

  @Override
  public Timestamp getCreatedDate() {
    return createdDate;
  }

  @Override
  public void setCreatedDate(Date createdDate) {
    this.createdDate = toTimestamp(createdDate);
  }

  @Override
  public Long getLastUsedDateAsLong() {
    return lastUsedDate == null ? null : lastUsedDate.getTime();
  }

  @Override
  public Timestamp getLastUsedDate() {
    return lastUsedDate;
  }

  @Override
  public void setLastUsedDate(Date lastUsedDate) {
    this.lastUsedDate = toTimestamp(lastUsedDate);
  }

  @Override
  public boolean isActive() {
    return active;
  }

  @Override
  public void setActive(boolean active) {
    this.active = active;
  }

  @Override
  public boolean isRevoked() {
    return revoked;
  }

  @Override
  public void setRevoked(boolean revoked) {
    this.revoked = revoked;
  }

  @Override
  public String getUuid() {
    return uuid;
  }

  @Override
  public void setUuid(String uuid) {
    this.uuid = uuid;
  }

  @Override
  public Long getServiceAccountId() {
    return serviceAccountId;
  }

  @Override
  public void setServiceAccountId(Long serviceAccountId) {
    this.serviceAccountId = serviceAccountId;
  }

  @Override
  public ApiKeyOwner getOwner() {
    return owner;
  }

  @Override
  public void setOwner(ApiKeyOwner apiKeyOwner) {
    this.owner = apiKeyOwner;
  }

  @Override
  public String getOwnerId() {
    return ownerId;
  }

  @Override
  public void setOwnerId(String ownerId) {
    this.ownerId = ownerId;
  }

  @Override
  public ApiKeyEntity identity() {
    return this;
  }

  /**
   * Copies only the millisecond value, so a Timestamp passed in loses any nanoseconds below the
   * millisecond; null maps to null, which lets a setter clear a date.
   */
  private static Timestamp toTimestamp(Date date) {
    return date == null ? null : new Timestamp(date.getTime());
  }
}
