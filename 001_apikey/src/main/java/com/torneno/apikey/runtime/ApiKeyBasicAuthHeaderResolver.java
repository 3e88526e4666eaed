package com.torneno.apikey.runtime;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Token resolver for HTTP basic auth. This resolver consumes HTTP requests that
 * have "Basic" authorization set, base64 decodes the header, remove the prefix
 * or suffix, and returns the rest as an auth token.
 * 
 * e.g. Basic ABCDE:
 *      will return "ABCDE"
 * 
 *      Basic :ABCDE
 *      will also return "ABCDE"
 */
public class ApiKeyBasicAuthHeaderResolver extends AuthorizationHeaderResolver {

  public static final String BASIC_SCHEME = "Basic";

  @Override
  public Resolution extract(String scheme, String token) {
    if (!BASIC_SCHEME.equals(scheme)) {
      return Resolution.empty();
    }

    String authToken;
    try {
      // Malformed base64 yields no resolution rather than an error.
      authToken = new String(Base64.getDecoder().decode(token), StandardCharsets.UTF_8);
    } catch (Exception e) {
      return Resolution.empty();
    }
    // Only "key:" or ":key" give a key. For example, "ABCDE:" has length 6 and its colon at 5.
    // "user:pass", text with no colon (-1) and a lone ":" all leave apiKey empty.
    int separatorPos = authToken.indexOf(':');

    String apiKey = "";
    if (separatorPos == 0) {
      apiKey = authToken.substring(1); // password-only case 
    } else if (separatorPos == authToken.length() - 1) {
      apiKey = authToken.substring(0, separatorPos); // username-only case
    }

    if (apiKey.isEmpty()) {
      return Resolution.empty();
    }

    return Resolution.of(apiKey, this);
  }

}
