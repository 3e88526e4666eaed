/*
 * Returns an API key DTO for an owner on behalf of a portal administrator. It calls
 * throwIfUserCannotAdministerPortals with the caller's service context first, so the lookup is
 * reached only if that call returns normally. It then fetches the token through the parent service
 * inside runAsAdminWithException. An ApiKeyException passes through unchanged, and any other
 * failure becomes a new ApiKeyException that keeps only the message.
 */
package com.torneno.apikey.config;

import com.torneno.ag.ExtendedGroupService;
import com.torneno.ag.util.PublicPortalSecurityHelpers;
import com.torneno.apikey.exceptions.ApiKeyException;
import com.torneno.apikey.persistence.ApiKeyOwner;
import com.torneno.security.auth.SpringSecurityContextHelper;
import com.torneno.services.ServiceContext;
import com.torneno.type.cdt.ApiKeyDto;

public class PortalsApiKeyDtoService extends ApiKeyDtoService {
    private final ExtendedGroupService extendedGroupService;

    public PortalsApiKeyDtoService(
        ApiKeyService apiKeyService,
        ApiKeyDtoMapper apiKeyDtoMapper,
        ExtendedGroupService extendedGroupService) {
        super(apiKeyService, apiKeyDtoMapper);
        this.extendedGroupService = extendedGroupService;
    }

    public ApiKeyDto getToken(ApiKeyOwner owner, String ownerId, final ServiceContext serviceContext)
        throws ApiKeyException {
        ApiKeyDto token = null;

        try {
            PublicPortalSecurityHelpers.throwIfUserCannotAdministerPortals(extendedGroupService, serviceContext);

            // super is required so the call reaches the parent's two-argument getToken rather than
            // any overriding version.
            token = SpringSecurityContextHelper.runAsAdminWithException(() -> super.getToken(owner, ownerId));
        } catch (ApiKeyException e) {
            throw e;

        } catch (Exception e) {
            // The original exception type and its stack trace are dropped here.
            throw new ApiKeyException(e.getMessage());
        }

        return token;
    }
}
