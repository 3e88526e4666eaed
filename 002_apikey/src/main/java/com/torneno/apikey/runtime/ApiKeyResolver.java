package com.torneno.apikey.runtime;

import javax.servlet.http.HttpServletRequest;

/**
 * Contract for resolvers which extract an api key from an HTTP Servlet Request.
 */
public interface ApiKeyResolver {
    /**
     * Analyze HTTP Servlet Request for the presence of a valid encoded api key token.
     * @param request HTTP Servlet request
     * @return resolution {@link com.torneno.apikey.runtime.Resolution} result representing the encoded valid apiKey token if present along with this
     * Resolver {@link java.lang.Class} determining how the token was resolved, or an empty Resolution if not present
     */
    Resolution resolve (HttpServletRequest request);
}
