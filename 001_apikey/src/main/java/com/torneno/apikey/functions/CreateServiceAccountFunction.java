/*
 * Reaction that creates a service account for a username, optionally with system admin rights, and
 * returns the username when the service call succeeds.
 */
package com.torneno.apikey.functions;

import com.torneno.apikey.config.ServiceAccountService;
import com.torneno.apikey.exceptions.ApiKeyException;
import com.torneno.core.data.DefaultSession;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.exceptions.ParameterCountException;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

public class CreateServiceAccountFunction extends AbstractApiKeyReactionFunction {

  private static final String REACTION_KEY = "apiKey.createServiceAccount";
  private static final int USERNAME_INDEX = 0;
  private static final int CREATE_AS_SYS_ADMIN_INDEX = 1;

  private final ServiceAccountService serviceAccountService;

  public CreateServiceAccountFunction(ServiceAccountService serviceAccountService) {
    this.serviceAccountService = serviceAccountService;
  }

  @Override
  public void doCheck(Value[] args) {
    ParameterCountException.check(args, 1, 2);
  }

  @Override
  public Value doOperation(Value[] args, AppianScriptContext asc) throws ApiKeyException {
    // The cast uses the default session rather than the session of the passed script context.
    String username = (String) Type.STRING.castStorage(args[USERNAME_INDEX], DefaultSession.getDefaultSession());
    // The flag is read only when exactly two arguments are given; with one argument the account is
    // created without admin rights.
    boolean createAsSysAdmin = args.length == 2 && args[CREATE_AS_SYS_ADMIN_INDEX].booleanValue();

    serviceAccountService.create(username, createAsSysAdmin);
    // The result echoes the input username; nothing returned by the service is used.
    return Type.STRING.valueOf(username);
  }

  @Override
  public String getKey() {
    return REACTION_KEY;
  }
}
