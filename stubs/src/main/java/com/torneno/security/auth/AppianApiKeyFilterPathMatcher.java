// Stand-in for the platform's list of paths on which an API key may authenticate: the web API.
package com.torneno.security.auth;

public final class AppianApiKeyFilterPathMatcher {
  private AppianApiKeyFilterPathMatcher() {}

  public static boolean isAuthenticatedPath(String path) {
    return path != null && path.startsWith("/webapi");
  }
}
