/*
 * Registers the API key request filter and a feature toggle definition named
 * disallow-existing-session-with-api-keys, which is declared with false as its second argument.
 */
package com.torneno.apikey;

import com.torneno.apikey.runtime.ApiKeyFilter;
import com.torneno.features.FeatureToggleClient;
import com.torneno.features.internal.FeatureToggleDefinition;
import com.torneno.security.auth.HttpBasicAuthenticationEntryPoint;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;
import org.springframework.security.authentication.AuthenticationManager;

@Configuration
public class ApiKeyFilterSpringConfig {

  /**
   * Lazy defers building the filter until something first asks for it, so the authentication
   * manager, Basic entry point and toggle client are only resolved at that point.
   */
  @Bean
  @Lazy
  public ApiKeyFilter apiKeyFilter(
      AuthenticationManager authenticationManager,
      HttpBasicAuthenticationEntryPoint authenticationEntryPoint,
      FeatureToggleClient featureToggleClient) {
    return new ApiKeyFilter(
        authenticationManager,
        authenticationEntryPoint,
        featureToggleClient);
  }

  @Bean
  public FeatureToggleDefinition featureToggleDefinition() {
    return new FeatureToggleDefinition(
        "ae.keep-customers-happy.disallow-existing-session-with-api-keys",
        false);
  }
}
