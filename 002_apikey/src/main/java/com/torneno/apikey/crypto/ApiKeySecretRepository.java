package com.torneno.apikey.crypto;

/**
 * Provides the API Key Secret.
 */
public interface ApiKeySecretRepository {
    /**
     * Returned as raw bytes, so the secret can hold arbitrary binary data.
     */
    byte[] getApiKeySecret();
}
