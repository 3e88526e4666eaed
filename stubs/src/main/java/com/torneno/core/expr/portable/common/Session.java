// Stand-in for the platform's expression session: the evaluation settings a cast may depend on.
package com.torneno.core.expr.portable.common;

public interface Session {
}
