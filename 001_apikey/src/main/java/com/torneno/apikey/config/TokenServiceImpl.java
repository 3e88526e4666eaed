/*
 * Issues a new API key token for a named user. generate calls ensureUsersExist, reads the user's
 * id from its UserRef and asks ApiKeyService to create a token. It stores the token's metadata
 * under its UUID with the alias, user id, owner and owner id, and returns only the token string.
 */
package com.torneno.apikey.config;

import com.torneno.apikey.exceptions.ApiKeyException;
import com.torneno.apikey.persistence.ApiKeyOwner;
import com.torneno.security.user.service.UserService;
import com.torneno.type.refs.UserRef;

public class TokenServiceImpl implements TokenService {

    private final ApiKeyService apiKeyService;
    private final UserService userService;

    public TokenServiceImpl(ApiKeyService apiKeyService, UserService userService) {
        this.apiKeyService = apiKeyService;
        this.userService = userService;
    }

    public String generate(String username, String alias) throws ApiKeyException {
        // The two-argument form defaults the owner to DESIGNER_APPLICATION with a null owner id.
        return generate(username, alias, ApiKeyOwner.DESIGNER_APPLICATION, null);
    }

    @Override
    public String generate(String username, String alias, ApiKeyOwner owner, String ownerId) throws ApiKeyException {
        userService.ensureUsersExist(username);

        UserRef userRef = userService.getUserRef(username);
        Long serviceAccountId = userRef.getId();

        TokenCreateResult createResult = apiKeyService.createToken();
        apiKeyService.persistTokenMetadata(createResult.getUuid(), alias, serviceAccountId, owner, ownerId);
        return createResult.getToken();
    }
}
