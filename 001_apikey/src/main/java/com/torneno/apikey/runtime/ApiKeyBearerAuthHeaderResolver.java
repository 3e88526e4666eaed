/*
 * Accepts the token of a Bearer Authorization header as an API key. When the oauth-inbound toggle
 * is on, it first decodes the token and declines any token that carries an issuer claim, leaving
 * it for other handling.
 */
package com.torneno.apikey.runtime;

import com.torneno.features.FeatureToggleClient;
import com.torneno.securetoken.Token;
import com.google.common.base.Strings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApiKeyBearerAuthHeaderResolver extends AuthorizationHeaderResolver {

  public static final String BEARER_SCHEME = "Bearer";
  private static final Logger LOG = LoggerFactory.getLogger(ApiKeyBearerAuthHeaderResolver.class);

  private final FeatureToggleClient featureToggleClient;

  public ApiKeyBearerAuthHeaderResolver(FeatureToggleClient featureToggleClient) {
    this.featureToggleClient = featureToggleClient;
  }

  @Override
  public Resolution extract(String scheme, String token) {
    if(!BEARER_SCHEME.equals(scheme)) {
      return Resolution.empty();
    }

    // With the toggle off, every Bearer token is returned as-is without being decoded.
    if (featureToggleClient.isFeatureEnabled("ae.data-integrations.oauth-inbound")) {
      try {
        Token decoded = Token.decoder().withToken(token).decode();
        String issuer = decoded.getStringClaim("iss");

        // A null or empty iss claim counts as no issuer, so the token is still treated as an API
        // key.
        if(!Strings.isNullOrEmpty(issuer)) { // If issuer is set, we treat this as an oauth token
          return Resolution.empty();
        }
      } catch (Exception e) {
        // Any decode or claim failure makes the resolver decline rather than return the raw token,
        // so with the toggle on only decodable tokens without an issuer get through.
        LOG.debug("Error while trying to determine if issuer was set in api key token.", e);
        return Resolution.empty();
      }
    }

    return Resolution.of(token,this);
  }
}
