/*
 * Reaction that renames an API key: it takes an id and a new alias, calls renameToken and returns
 * the service's boolean as TRUE or FALSE.
 */
package com.torneno.apikey.functions;

import com.torneno.apikey.config.ApiKeyService;
import com.torneno.apikey.exceptions.ApiKeyException;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.exceptions.ParameterCountException;
import com.torneno.core.expr.portable.Value;

public class EditApiKeyAliasFunction extends AbstractApiKeyReactionFunction {

  private static final String REACTION_KEY = "apiKey.editApiKeyAlias";
  private static final int API_KEY_ID_INDEX = 0;
  private static final int NEW_ALIAS_INDEX = 1;

  private final ApiKeyService apiKeyService;

  public EditApiKeyAliasFunction(ApiKeyService apiKeyService) {
    this.apiKeyService = apiKeyService;
  }

  @Override
  public void doCheck(Value[] args) {
    // Exactly two arguments are required: the key id first, then the alias.
    ParameterCountException.check(args, 2, 2);
  }

  @Override
  public Value doOperation(Value[] args, AppianScriptContext asc) throws ApiKeyException {
    Number id = (Number) args[API_KEY_ID_INDEX].getValue();
    // The alias is taken as a raw String with no type conversion. A non-string value raises
    // ClassCastException, which activate does not turn into an error result.
    String alias = (String) args[NEW_ALIAS_INDEX].getValue();

    boolean result = apiKeyService.renameToken(id.longValue(), alias);
    return result? Value.TRUE : Value.FALSE;
  }

  @Override
  public String getKey() {
    return REACTION_KEY;
  }
}
