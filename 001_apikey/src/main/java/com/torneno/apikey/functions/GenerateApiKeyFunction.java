/*
 * Turns four expression arguments into a new API key token: an alias, a username array that must
 * hold exactly one service account, an owner string and an optional owner id. The owner string is
 * resolved to an ApiKeyOwner. The alias, account, owner and raw owner id then all go to
 * tokenService.generate, and its token is returned as a string value. doCheck rejects any call
 * whose argument count is not exactly four.
 */
package com.torneno.apikey.functions;

import com.torneno.apikey.config.TokenService;
import com.torneno.apikey.exceptions.ApiKeyException;
import com.torneno.apikey.persistence.ApiKeyOwner;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.exceptions.ParameterCountException;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

public class GenerateApiKeyFunction extends AbstractApiKeyReactionFunction {
  private static final String REACTION_KEY = "apiKey.generateApiKey";
  private static final int API_KEY_ALIAS_INDEX = 0;
  private static final int SERVICE_ACCT_INDEX = 1;
  private static final int OWNER_INDEX = 2;
  private static final int OWNER_ID_INDEX = 3;

  protected final TokenService tokenService;

  public GenerateApiKeyFunction(TokenService tokenService) {
    this.tokenService = tokenService;
  }

  @Override
  public void doCheck(Value[] value) {
    ParameterCountException.check(value, 4, 4);
  }

  @Override
  public Value doOperation(Value[] value, AppianScriptContext context) throws ApiKeyException {
    final String alias = (String) value[API_KEY_ALIAS_INDEX].getValue();
    final String[] usernames = (String[]) value[SERVICE_ACCT_INDEX].getValue();

    // An empty array throws here, and so does one with two names; the account is never picked from
    // several.
    if (usernames.length != 1) {
      throw new IllegalArgumentException("Must supply exactly one service account user");
    }

    final String serviceAccountName = usernames[0];

    final String ownerString = (String) value[OWNER_INDEX].getValue();
    // A null fourth argument becomes a null owner id, which getApiKeyOwner accepts only for the
    // designer owner.
    final String ownerId = value[OWNER_ID_INDEX].isNull() ? null : (String) value[OWNER_ID_INDEX].getValue();

    final ApiKeyOwner owner = getApiKeyOwner(ownerString, ownerId);

    final String token = tokenService.generate(serviceAccountName, alias, owner, ownerId);

    return Type.STRING.valueOf(token);
  }

  public String getKey() {
    return REACTION_KEY;
  }

  // A missing owner defaults to the designer application; portal keys need an owner id
  protected ApiKeyOwner getApiKeyOwner(String owner, String ownerId) {
    // Owner matching uses case-sensitive equals against each constant's toString, so any other
    // spelling reaches the final throw.
    if (owner == null || owner.isEmpty() || ApiKeyOwner.DESIGNER_APPLICATION.toString().equals(owner)) {
      return ApiKeyOwner.DESIGNER_APPLICATION;
    } else if (ApiKeyOwner.APPIAN_PORTALS.toString().equals(owner)) {
      if (ownerId == null || ownerId.isEmpty()) {
        throw new IllegalArgumentException("Invalid ownerId provided for a portal API key: " + ownerId);
      } else {
        return ApiKeyOwner.APPIAN_PORTALS;
      }
    } else {
      throw new IllegalArgumentException("Invalid owner provided: " + owner);
    }
  }
}
