/*
 * Reaction that takes one API key id and calls the service's revokeToken on it, returning TRUE or
 * FALSE according to the service's result.
 */
package com.torneno.apikey.functions;

import com.torneno.apikey.config.ApiKeyService;
import com.torneno.apikey.exceptions.ApiKeyException;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.exceptions.ParameterCountException;
import com.torneno.core.expr.portable.Value;

public class DeleteApiKeyFunction extends AbstractApiKeyReactionFunction {

  private static final String REACTION_KEY = "apiKey.deleteApiKey";
  private static final int API_KEY_ID_INDEX = 0;

  private final transient ApiKeyService apiKeyService;

  public DeleteApiKeyFunction(ApiKeyService apiKeyService) {
    this.apiKeyService = apiKeyService;
  }

  @Override
  public void doCheck(Value[] args) {
    ParameterCountException.check(args, 1, 1);
  }

  @Override
  public Value doOperation(Value[] args, AppianScriptContext asc) throws ApiKeyException {
    // The argument must hold a Number. Any other value raises ClassCastException, which activate
    // does not catch.
    Number id = (Number) args[API_KEY_ID_INDEX].getValue();
    boolean result = apiKeyService.revokeToken(id.longValue());
    return result? Value.TRUE : Value.FALSE;
  }

  @Override
  public String getKey() {
    return REACTION_KEY;
  }
}
