/*
 * Builds the dictionary that API key functions return. Success holds success=true plus the result;
 * failure holds success=false plus errorMessage taken from the exception's message.
 */
package com.torneno.apikey.functions;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.util.FluentDictionary;
import com.google.common.annotations.VisibleForTesting;

public final class ApiKeyFunctionUtil {
  
  @VisibleForTesting
  public static final String ERROR_MESSAGE = "errorMessage";
  public static final String SUCCESS = "success";
  public static final String RESULT = "result";
  public static final String CLASS_NAME = "className";
  public static final String GENERIC_ERROR = "apikey.error.generic";

  private ApiKeyFunctionUtil() {}

  public static Value toValue(Value result) {
    return FluentDictionary.create()
      .put(SUCCESS, Value.TRUE)
      .put(RESULT, result)
      .toValue();
  }

  /**
   * A null or empty exception message falls back to GENERIC_ERROR, so an exception built with a
   * null message yields "apikey.error.generic".
   */
  public static Value toValueOnError(Throwable e) {
    return FluentDictionary.create()
      .put(SUCCESS, Value.FALSE)
      .put(ERROR_MESSAGE, Type.STRING.valueOf(e.getMessage() == null || e.getMessage().isEmpty() ? GENERIC_ERROR : e.getMessage()))
      .toValue();
  }
}
