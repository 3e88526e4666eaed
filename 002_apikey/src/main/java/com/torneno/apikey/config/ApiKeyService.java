/*
 * Declares the operations on API key tokens: creating a token, storing its metadata, validating a
 * presented key into its stored entity, and renaming, switching state, checking and listing stored
 * keys. Every method except the alias uniqueness check declares the checked ApiKeyException, so
 * callers must handle failure on each.
 */
package com.torneno.apikey.config;

import com.torneno.apikey.exceptions.ApiKeyException;
import com.torneno.apikey.persistence.ApiKeyEntity;
import com.torneno.apikey.persistence.ApiKeyOwner;

import java.util.List;

public interface ApiKeyService {

    TokenCreateResult createToken() throws ApiKeyException;

    Long persistTokenMetadata(String uuid, String alias, Long serviceAccountId, ApiKeyOwner apiKeyOwner,
            String ownerId) throws ApiKeyException;

    ApiKeyEntity validateToken(String apiKey)
            throws ApiKeyException;

    /**
     * The state-change methods take the numeric token id and report their outcome as a boolean.
     */
    boolean renameToken(long tokenId, String alias) throws ApiKeyException;

    boolean deactivateToken(long tokenId) throws ApiKeyException;

    boolean reactivateToken(long tokenId) throws ApiKeyException;

    boolean revokeToken(long tokenId) throws ApiKeyException;

    boolean checkAliasUnique(Long serviceAccountId, String alias);

    List<ApiKeyEntity> getActiveTokens() throws ApiKeyException;

    List<ApiKeyEntity> getInactiveTokens() throws ApiKeyException;

    List<ApiKeyEntity> getAllTokens() throws ApiKeyException;

    ApiKeyEntity getToken(ApiKeyOwner apiKeyOwner, String ownerId) throws ApiKeyException;
}
