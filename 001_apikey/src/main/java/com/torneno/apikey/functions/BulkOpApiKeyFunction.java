/*
 * Base for reactions that apply one operation to each id in a single array argument and return
 * TRUE only if every per-id call returned true.
 */
package com.torneno.apikey.functions;

import com.torneno.apikey.exceptions.ApiKeyException;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.exceptions.ParameterCountException;
import com.torneno.core.expr.portable.Value;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.stream.Collectors;

public abstract class BulkOpApiKeyFunction extends AbstractApiKeyReactionFunction {

  private static final int API_KEY_IDS_INDEX = 0;

  @Override
  public void doCheck(Value[] args) {
    ParameterCountException.check(args, 1, 1);
  }

  @Override
  public Value doOperation(Value[] args, AppianScriptContext asc) throws ApiKeyException {
    // The argument's value must be a Number array. Each element is narrowed or widened to long, so
    // 3.7 becomes 3.
    List<Number> ids = Lists.newArrayList((Number[]) args[API_KEY_IDS_INDEX].getValue());
    List<Long> longIds = ids.stream().map(Number::longValue).collect(Collectors.toList());
    List<Boolean> changes = Lists.newArrayList();

    // The loop does not stop on a false result, so every id is processed. An exception stops it
    // part-way, and the ids before it have already been handled.
    for (Long tokenId: longIds) {
      boolean result = doApiKeyOperation(tokenId);
      changes.add(result);
    }
    // For example, results [true, false, true] give FALSE, and an empty id array gives TRUE.
    return changes.contains(false) ? Value.FALSE : Value.TRUE;
  }

  public abstract boolean doApiKeyOperation(Long id) throws ApiKeyException;
}
