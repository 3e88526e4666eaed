/*
 * Contract for a stored API key record: ids for the record, user and service account, plus alias,
 * UUID, owner kind and owner id, created and last-used times, and active and revoked flags. Dates
 * are set as Date but read back either as Timestamp or as Long.
 */
package com.torneno.apikey.persistence;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Persisted entity contract
 */
public interface ApiKeyEntity {

    public Long getId();

    public void setId(Long id);

    public Long getUserId();

    public void setUserId(Long userId);

    public String getAlias();

    public void setAlias(String alias);

    /**
     * Long form of the created date; the Timestamp getter below reads the same field.
     */
    public Long getCreatedDateAsLong();

    public Timestamp getCreatedDate();

    public void setCreatedDate(Date createdDate);

    public Long getLastUsedDateAsLong();

    public Timestamp getLastUsedDate();

    public void setLastUsedDate(Date lastUsedDate);

    public boolean isActive();

    public void setActive(boolean active);

    public boolean isRevoked();

    public void setRevoked(boolean revoked);

    public String getUuid();

    public void setUuid(String uuid);

    public Long getServiceAccountId();

    public void setServiceAccountId(Long serviceAccountId);

    public ApiKeyOwner getOwner();

    public void setOwner(ApiKeyOwner apiKeyOwner);

    public String getOwnerId();

    public void setOwnerId(String ownerId);

    public ApiKeyEntity identity();
}
