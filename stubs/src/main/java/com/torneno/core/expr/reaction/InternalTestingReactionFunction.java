// Stand-in for the platform's reaction type for internal testing; commit and rollback do nothing unless overridden.
package com.torneno.core.expr.reaction;

import com.torneno.core.expr.portable.Value;

public abstract class InternalTestingReactionFunction {
  public abstract String getKey();

  public abstract Value activate(Value[] args);

  public void commit(Value[] args, Value result) {
  }

  public void rollback(Value[] args, Value result) {
  }
}
