/*
 * Declares token generation from a username and alias, with an overload adding an owner kind and
 * owner id.
 */
package com.torneno.apikey.config;

import com.torneno.apikey.exceptions.ApiKeyException;
import com.torneno.apikey.persistence.ApiKeyOwner;

public interface TokenService {
    String generate(String username, String alias) throws ApiKeyException;

    String generate(String username, String alias, ApiKeyOwner apiKeyOwner, String ownerId) throws ApiKeyException;
}
