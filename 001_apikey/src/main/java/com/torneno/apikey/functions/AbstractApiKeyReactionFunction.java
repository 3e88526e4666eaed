/*
 * Template for the API key reaction functions. activate first requires a system admin, then
 * validates the arguments with doCheck, runs doOperation and packs the result or the error into a
 * dictionary through ApiKeyFunctionUtil. Failures from the admin check or from doCheck are not
 * caught, so they propagate instead of becoming an error dictionary.
 */
package com.torneno.apikey.functions;

import com.torneno.apikey.exceptions.ApiKeyException;
import com.torneno.apikey.exceptions.ApiKeyExceptionWrapper;
import com.torneno.apikey.persistence.ApiKeyRuntimeException;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.reaction.ContextDependentReactionFunction;
import com.torneno.runtime.SystemAdminChecker;

import org.springframework.beans.factory.annotation.Autowired;

public abstract class AbstractApiKeyReactionFunction implements ContextDependentReactionFunction {

  private SystemAdminChecker systemAdminChecker;

  /**
   * Spring injects this setter, and it must run before activate, or the admin check dereferences
   * null.
   */
  @Autowired
  public final void setSystemAdminChecker(SystemAdminChecker systemAdminChecker) {
    this.systemAdminChecker = systemAdminChecker;
  }

  public abstract void doCheck(Value[] args);

  public abstract Value doOperation(Value[] args, AppianScriptContext asc) throws ApiKeyException;

  @Override
  public Value activate(Value[] args, AppianScriptContext asc) {
    doSystemAdminCheck();
    doCheck(args);
    Value result;
    try {
      result = doOperation(args, asc);
    } catch (ApiKeyExceptionWrapper wrapped) {
      return ApiKeyFunctionUtil.toValueOnError(wrapped.getCause());
    } catch (ApiKeyException | ApiKeyRuntimeException e) {
      return ApiKeyFunctionUtil.toValueOnError(e);
    }
    return ApiKeyFunctionUtil.toValue(result);
  }

  public void doSystemAdminCheck() {
    systemAdminChecker.check();
  }
}
