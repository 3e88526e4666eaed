/*
 * Holds the cap of 250 non-revoked keys that checkApiKeyLimit enforces.
 */
package com.torneno.apikey.config;

public final class ApiKeyConstants {
  public static final int MAXIMUM_NUMBER_OF_KEYS = 250;

  private ApiKeyConstants() {}
}
