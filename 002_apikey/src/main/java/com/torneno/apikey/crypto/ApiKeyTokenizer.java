package com.torneno.apikey.crypto;

/**
 * verify(create(u)) yields u again. Any altered or foreign token yields null, so callers must
 * null-check the result.
 */
public interface ApiKeyTokenizer {
	
    /**
     * Creates an API Key token
     * @param uuid value to sign in the token
     * @return signed token
     */
    String create(String uuid);

    /**
     * Verifies a token
     * @param key token
     * @return "uuid" if token was generated with the correct private key and has not been tampered with, null otherwise.
     */
    String verify(String key);

    /**
     * Creates a random UUID as a String
     * @return UUID
     */
    String createRandomUUIDString();
}
