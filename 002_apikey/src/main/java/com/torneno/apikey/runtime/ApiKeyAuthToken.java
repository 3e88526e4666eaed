/*
 * Spring Security authentication token in two forms: an unauthenticated request carrying only the
 * raw API key string, and an authenticated copy of another Authentication with its authorities,
 * principal, credentials and details but no key.
 */
package com.torneno.apikey.runtime;

import com.torneno.security.auth.ServiceAccountAuthable;

import org.springframework.security.authentication.AbstractAuthenticationToken;
import org.springframework.security.core.Authentication;

public class ApiKeyAuthToken extends AbstractAuthenticationToken implements ServiceAccountAuthable {
    private Object credentials;
    private Object principal;
    private final String apiKey;

    public ApiKeyAuthToken(String apiKey) {
        // No authorities and not authenticated; principal and credentials stay null in this form.
        super(null);
        this.apiKey = apiKey;
    }

    /**
     * Copies an existing authentication into an authenticated token
     * @param auth authentication to copy
     */
    public ApiKeyAuthToken(Authentication auth) {
        super(auth.getAuthorities());
        // The copy drops the key, so getApiKey returns null on an authenticated token.
        this.apiKey = null;
        this.principal = auth.getPrincipal();
        this.credentials = auth.getCredentials();
        this.setDetails(auth.getDetails());
        // Within this class, only this constructor sets the authenticated flag to true, and only
        // after every copied field is in place.
        this.setAuthenticated(true);
    }

    @Override
    public Object getCredentials() {
        return credentials;
    }

    @Override
    public Object getPrincipal() {
        return principal;
    }

    @Override
    public String getName() {
        return super.getName();
    }

    public String getApiKey() {
        return apiKey;
    }
}
