/*
 * Expression function sys apikey_checkAliasUnique. It requires a system admin, takes a new alias
 * and an optional API key id, and returns TRUE or FALSE as the service's checkAliasUnique decides.
 * It extends Function directly, so its errors are not packed into the success/errorMessage
 * dictionary used by the reaction functions.
 */
package com.torneno.apikey.functions;

import com.torneno.apikey.config.ApiKeyService;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.common.Session;
import com.torneno.runtime.SystemAdminChecker;

public class CheckAliasUniqueFunction extends Function {
  private static final long serialVersionUID = 1L;
  private static final String FN_NAME = "apikey_checkAliasUnique";

  public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);

  private static final int NEW_ALIAS_INDEX = 0;
  private static final int API_KEY_ID_INDEX = 1;

  /**
   * The services are transient, so they are not serialized with the Function and stay null in a
   * copy rebuilt from serialized form.
   */
  private final transient ApiKeyService apiKeyService;
  private final transient SystemAdminChecker systemAdminChecker;

  public CheckAliasUniqueFunction(ApiKeyService apiKeyService, SystemAdminChecker systemAdminChecker) {
    this.apiKeyService = apiKeyService;
    this.systemAdminChecker = systemAdminChecker;
  }

  @Override
  public Value eval(EvalPath ep, Value[] parms, AppianScriptContext asc) {
    systemAdminChecker.check();
    // Accepts one or two parameters, so a third parameter fails the count check.
    check(parms, 1, 2);
    // When only the alias is given, the service receives a null id.
    Long id = null;

    Session session = asc.getSession();
    String alias = (String) Type.STRING.castStorage(parms[NEW_ALIAS_INDEX], session);
    if (parms.length > 1) {
      // The value is read as a cast-storage int and widened to long, so this path can only pass
      // ids within int range.
      id = (long) (int) Type.INTEGER.castStorage(parms[API_KEY_ID_INDEX], session);
    }

    boolean isAliasUnique = apiKeyService.checkAliasUnique(id, alias);
    return isAliasUnique ? Value.TRUE : Value.FALSE;
  }
}
