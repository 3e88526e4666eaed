/*
 * Lists every stored API key for a system administrator. The admin check runs first; then all
 * tokens are fetched from ApiKeyDtoService. Each DTO is converted to a typed value and appended,
 * in the order the service returned it, to a list that ApiKeyFunctionUtil wraps. An
 * ApiKeyException from the fetch is returned as an error value instead of being thrown.
 */
package com.torneno.apikey.functions;

import com.torneno.apikey.config.ApiKeyDtoService;
import com.torneno.apikey.exceptions.ApiKeyException;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.util.FluentValueList;
import com.torneno.runtime.SystemAdminChecker;
import com.torneno.type.cdt.ApiKeyDto;

import java.util.List;

public class GetApiKeysFunction extends Function {
  private static final long serialVersionUID = 1L;
  private static final String FN_NAME = "apikey_getApiKeys";
  public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);

  /**
   * Transient, so it is not part of the serialized function; the same holds for
   * systemAdminChecker.
   */
  private final transient ApiKeyDtoService apiKeyDtoService;

  private final transient SystemAdminChecker systemAdminChecker;

  public GetApiKeysFunction(
      ApiKeyDtoService apiKeyDtoService,
      SystemAdminChecker systemAdminChecker) {
    this.apiKeyDtoService = apiKeyDtoService;
    this.systemAdminChecker = systemAdminChecker;
  }

  public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) {
    systemAdminChecker.check();

    final List<ApiKeyDto> allTokens;
    try {
      allTokens = apiKeyDtoService.getAllTokens();
    } catch (ApiKeyException e) {
      return ApiKeyFunctionUtil.toValueOnError(e);
    }

    final FluentValueList apiKeyList = FluentValueList.create();
    for (final ApiKeyDto ak: allTokens) {
      apiKeyList.add(Value.fromTypedValue(ak.toTypedValue()));
    }

    return ApiKeyFunctionUtil.toValue(apiKeyList.toValue());
  }
}
