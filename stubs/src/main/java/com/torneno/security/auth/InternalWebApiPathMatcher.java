// Stand-in for the platform's matcher of the web API servlet path, whose endpoint is in the path info.
package com.torneno.security.auth;

public final class InternalWebApiPathMatcher {
  private InternalWebApiPathMatcher() {}

  public static boolean isInternalWebApiPath(String servletPath) {
    return "/webapi".equals(servletPath);
  }
}
