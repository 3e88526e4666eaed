// Stand-in for the platform's entry point that answers 401 with a Basic challenge.
package com.torneno.security.auth;

import org.springframework.security.web.authentication.www.BasicAuthenticationEntryPoint;

public class HttpBasicAuthenticationEntryPoint extends BasicAuthenticationEntryPoint {
  public HttpBasicAuthenticationEntryPoint() {
    setRealmName("suite");
  }
}
