/*
 * Generates a token on behalf of a portal administrator. generate first runs the
 * portal-administration check with the caller's service context. It then calls the injected
 * TokenService's four-argument generate inside runAsAdminWithException and returns that token
 * string. The superclass state built from apiKeyService and userService is not used by this
 * method. An ApiKeyException is rethrown unchanged, and other failures become an ApiKeyException
 * with only the message.
 */
package com.torneno.apikey.config;

import com.torneno.ag.ExtendedGroupService;
import com.torneno.ag.util.PublicPortalSecurityHelpers;
import com.torneno.apikey.exceptions.ApiKeyException;
import com.torneno.apikey.persistence.ApiKeyOwner;
import com.torneno.security.auth.SpringSecurityContextHelper;
import com.torneno.security.user.service.UserService;
import com.torneno.services.ServiceContext;

public class PortalsTokenServiceImpl extends TokenServiceImpl {

    private final ExtendedGroupService extendedGroupService;
    private final TokenService tokenService;

    public PortalsTokenServiceImpl(
        ApiKeyService apiKeyService,
        UserService userService,
        ExtendedGroupService extendedGroupService,
        TokenService tokenService) {
        super(apiKeyService, userService);
        this.extendedGroupService = extendedGroupService;
        this.tokenService = tokenService;
    }

    public String generate(
        String username,
        String alias,
        ApiKeyOwner owner,
        String ownerId,
        final ServiceContext serviceContext)
        throws ApiKeyException {

        try {
            // The check comes before the admin-context call, so a caller it rejects never reaches
            // token creation.
            PublicPortalSecurityHelpers.throwIfUserCannotAdministerPortals(extendedGroupService, serviceContext);

            return
                SpringSecurityContextHelper.runAsAdminWithException(
                    () -> tokenService.generate(
                        username,
                        alias,
                        owner,
                        ownerId
                    ));
        } catch (ApiKeyException e) {
            throw e;

        } catch (Exception e) {
            throw new ApiKeyException(e.getMessage());
        }
    }
}
