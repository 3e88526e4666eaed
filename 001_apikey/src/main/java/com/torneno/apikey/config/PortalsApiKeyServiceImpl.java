/*
 * Adds a portal-scoped revoke to the base API key service. revokeToken runs the
 * portal-administration check against the script context's service context. Only if that check
 * returns normally does it delegate to the injected ApiKeyService inside runAsAdminWithException.
 * An ApiKeyException is rethrown as is. Any other exception is logged with the token id and
 * rethrown as an ApiKeyException holding just its message.
 */
package com.torneno.apikey.config;

import com.torneno.ag.ExtendedGroupService;
import com.torneno.ag.util.PublicPortalSecurityHelpers;
import com.torneno.apikey.access.MembershipCheck;
import com.torneno.apikey.crypto.ApiKeyTokenizer;
import com.torneno.apikey.exceptions.ApiKeyException;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.security.auth.SpringSecurityContextHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PortalsApiKeyServiceImpl extends ApiKeyServiceImpl {

    private static final Logger LOG = LoggerFactory.getLogger(PortalsApiKeyServiceImpl.class);

    private final ExtendedGroupService extendedGroupService;
    /**
     * Revocation goes to this injected service, not to the inherited implementation, so which
     * ApiKeyService is wired in decides what revoking actually does.
     */
    private final ApiKeyService apiKeyService;

    public PortalsApiKeyServiceImpl(
        ApiKeyDaoProvider apiKeyDaoProvider,
        AuditLogger auditLogger,
        ApiKeyTokenizer apiKeyTokenizer,
        MembershipCheck membershipCheck,
        ExtendedGroupService extendedGroupService,
        ApiKeyService apiKeyService) {
        super(
            apiKeyDaoProvider,
            auditLogger,
            apiKeyTokenizer,
            membershipCheck);
        this.extendedGroupService = extendedGroupService;
        this.apiKeyService = apiKeyService;
    }

    public boolean revokeToken(long id, AppianScriptContext scriptContext) throws ApiKeyException {
        try {
            PublicPortalSecurityHelpers
                .throwIfUserCannotAdministerPortals(
                    extendedGroupService,
                    scriptContext.getServiceContext()
                );

            return SpringSecurityContextHelper.runAsAdminWithException(() -> apiKeyService.revokeToken(id));
        } catch (ApiKeyException e) {
            throw e;

        } catch (Exception e) {
            // Logging here keeps the cause and stack trace, which the ApiKeyException below no
            // longer carries.
            LOG.error("revokeToken failed for token '" + id + "'", e);
            throw new ApiKeyException(e.getMessage());
        }
    }
}
