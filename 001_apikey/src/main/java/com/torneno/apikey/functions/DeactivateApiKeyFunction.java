/*
 * Bulk reaction that deactivates each given API key id through the service. Argument handling and
 * the combined TRUE/FALSE result come from BulkOpApiKeyFunction.
 */
package com.torneno.apikey.functions;

import com.torneno.apikey.config.ApiKeyService;
import com.torneno.apikey.exceptions.ApiKeyException;

public class DeactivateApiKeyFunction extends BulkOpApiKeyFunction {

  private static final String REACTION_KEY = "apiKey.deactivateApiKey";

  private final transient ApiKeyService apiKeyService;

  public DeactivateApiKeyFunction(ApiKeyService apiKeyService) {
    this.apiKeyService = apiKeyService;
  }

  @Override
  public boolean doApiKeyOperation(Long id) throws ApiKeyException {
    return apiKeyService.deactivateToken(id);
  }

  @Override
  public String getKey() {
    return REACTION_KEY;
  }

}
