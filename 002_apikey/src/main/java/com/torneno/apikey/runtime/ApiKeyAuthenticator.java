package com.torneno.apikey.runtime;

/**
 * Contract for classes that authenticate api keys into their appropriate domain objects
 */
public interface ApiKeyAuthenticator<T> {
    /**
     * Verify and authenticate apikey token into type T
     * @param apiKeyAuthToken token to verify
     * @return type T, authenticated user
     * @throws Exception if authentication fails.
     */
    T authenticate(ApiKeyAuthToken apiKeyAuthToken) throws Exception;
}
