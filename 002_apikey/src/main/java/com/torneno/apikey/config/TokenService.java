package com.torneno.apikey.config;

import com.torneno.apikey.exceptions.ApiKeyException;
import com.torneno.apikey.persistence.ApiKeyOwner;

public interface TokenService {
    String generate(String alias, String uuid) throws ApiKeyException;

    /**
     * Same as the two-argument form, but also records the token's owner kind and owner id.
     */
    String generate(String alias, String uuid, ApiKeyOwner apiKeyOwner, String ownerId) throws ApiKeyException;
}
