package com.torneno.apikey.runtime;

import com.google.common.base.Strings;

import javax.servlet.http.HttpServletRequest;

/**
 * Token resolver for authorization headers. This handles the basic
 * format and processing of authorization headers.
 * 
 * Only supports simple authorization headers where the schemes are known
 * and the authorization strings don't contain spaces.
 */
public abstract class AuthorizationHeaderResolver implements ApiKeyResolver {

  @Override
  public Resolution resolve(HttpServletRequest request) {
    String authHeader = request.getHeader("Authorization");
    if (Strings.isNullOrEmpty(authHeader)) {
      return Resolution.empty();
    }

    // Requires exactly "scheme token". For example, "Basic  abc" with two spaces splits into three
    // parts and yields no resolution.
    String[] content = authHeader.split(" ");
    if (content.length != 2) {
      return Resolution.empty();
    }

    String scheme = content[0];
    String token = content[1];
    return extract(scheme, token);
  }

  /**
   * Subclasses return an empty resolution for schemes they do not handle.
   */
  public abstract Resolution extract(String scheme, String token);

}
