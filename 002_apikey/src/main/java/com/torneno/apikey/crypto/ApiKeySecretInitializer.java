package com.torneno.apikey.crypto;

/**
 * API Key Secret Initializer.
 */
public interface ApiKeySecretInitializer {

    void initApiKeySecret();

    void createSecret();
}
