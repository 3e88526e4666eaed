/*
 * Reads the API key directly from a dedicated request header; a missing header yields an empty
 * resolution, but an empty value is still returned as a key.
 */
package com.torneno.apikey.runtime;

import javax.servlet.http.HttpServletRequest;

public class ApiKeyTokenHeaderResolver implements ApiKeyResolver {
  @Override
  public Resolution resolve(HttpServletRequest request) {
    String authHeader = request.getHeader("Appian-API-Key");
    return authHeader == null ? Resolution.empty() : Resolution.of(authHeader, this);
  }
}
