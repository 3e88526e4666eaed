// Stand-in for the platform's function name domains.
package com.torneno.core.expr;

public enum Domain {
  SYS
}
