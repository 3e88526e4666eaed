// Stand-in for the platform's evaluation path: where in an expression a function is evaluated.
package com.torneno.core.expr;

public class EvalPath {
}
