/*
 * Connects ApiKeyService to ApiKeyDtoMapper, so callers receive DTOs with resolved usernames and
 * service-account statuses instead of raw entities. The three list queries use the mapper's
 * batched list path, and getToken uses its single-key path. Exceptions raised by the service reach
 * the caller unchanged.
 */
package com.torneno.apikey.config;

import com.torneno.apikey.exceptions.ApiKeyException;
import com.torneno.apikey.persistence.ApiKeyOwner;
import com.torneno.type.cdt.ApiKeyDto;

import java.util.List;

public class ApiKeyDtoService {
  private final ApiKeyService apiKeyService;
  private final ApiKeyDtoMapper apiKeyDtoMapper;

  public ApiKeyDtoService(ApiKeyService apiKeyService, ApiKeyDtoMapper apiKeyDtoMapper) {
    this.apiKeyService = apiKeyService;
    this.apiKeyDtoMapper = apiKeyDtoMapper;
  }

  public List<ApiKeyDto> getActiveTokens() throws ApiKeyException {
    return apiKeyDtoMapper.toApiKeyDtoList(apiKeyService.getActiveTokens());
  }

  public List<ApiKeyDto> getInactiveTokens() throws ApiKeyException {
    return  apiKeyDtoMapper.toApiKeyDtoList(apiKeyService.getInactiveTokens());
  }

  public List<ApiKeyDto> getAllTokens() throws ApiKeyException {
    return apiKeyDtoMapper.toApiKeyDtoList(apiKeyService.getAllTokens());
  }

  /**
   * When no key matches the owner and ownerId, ApiKeyServiceImpl throws ApiKeyNotFoundException
   * before the mapper runs.
   */
  public ApiKeyDto getToken(ApiKeyOwner owner, String ownerId) throws ApiKeyException {
    return apiKeyDtoMapper.toApiKeyDto(apiKeyService.getToken(owner, ownerId));
  }
}
