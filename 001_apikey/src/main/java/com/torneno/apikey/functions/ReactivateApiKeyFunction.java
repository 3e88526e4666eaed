/*
 * Reactivates API keys by id for its bulk-operation base class: each id goes to
 * ApiKeyService.reactivateToken, and that call's boolean is returned unchanged, under the reaction
 * key apiKey.reactivateApiKey.
 */
package com.torneno.apikey.functions;

import com.torneno.apikey.config.ApiKeyService;
import com.torneno.apikey.exceptions.ApiKeyException;

public class ReactivateApiKeyFunction extends BulkOpApiKeyFunction {
  private static final String REACTION_KEY = "apiKey.reactivateApiKey";
  private final transient ApiKeyService apiKeyService;

  public ReactivateApiKeyFunction(ApiKeyService apiKeyService) {
    this.apiKeyService = apiKeyService;
  }

  @Override
  public boolean doApiKeyOperation(Long id) throws ApiKeyException {
    return apiKeyService.reactivateToken(id);
  }

  public String getKey() {
    return REACTION_KEY;
  }
}
