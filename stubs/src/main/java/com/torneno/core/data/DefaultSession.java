// Stand-in for the platform's default expression session.
package com.torneno.core.data;

import com.torneno.core.expr.portable.common.Session;

public final class DefaultSession implements Session {
  private static final DefaultSession DEFAULT = new DefaultSession();

  private DefaultSession() {}

  public static Session getDefaultSession() {
    return DEFAULT;
  }
}
