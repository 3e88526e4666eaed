// Stand-in for the platform's reaction type that is activated with the caller's script context.
package com.torneno.core.expr.reaction;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.portable.Value;

public interface ContextDependentReactionFunction {
  String getKey();

  Value activate(Value[] args, AppianScriptContext asc);
}
