/*
 * Reports whether a user belongs to the service account group. The first argument is cast to a
 * username using the context's session and passed to MembershipCheck. The boolean answer is
 * returned as Value.TRUE or Value.FALSE.
 */
package com.torneno.apikey.functions;

import com.torneno.apikey.access.MembershipCheck;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

public class IsServiceAccountFunction extends Function {
  private static final long serialVersionUID = 1L;
  private static final String FN_NAME = "apiKey_isServiceAccount";
  public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);
  private final transient MembershipCheck membershipCheck;

  public IsServiceAccountFunction(MembershipCheck membershipCheck) {
    this.membershipCheck = membershipCheck;
  }

  public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) {
      // Only the first argument is read; this method ignores any further arguments.
      final String username = (String) Type.USERNAME.castStorage(value[0], context.getSession());
      boolean isServiceAccount = membershipCheck.isInServiceAccountGroup(username);

      return isServiceAccount ? Value.TRUE : Value.FALSE;
    }
}
