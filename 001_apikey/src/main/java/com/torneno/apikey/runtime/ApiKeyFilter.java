/*
 * Authenticates web API requests that carry an API key. requiresAuthentication picks requests on
 * an authenticated API path that hold a key. attemptAuthentication then takes the first key found
 * by the resolvers, rejects or invalidates any existing session, and passes an ApiKeyAuthToken to
 * the authentication manager, recording a success or failure metric named after the resolver that
 * matched. On success the result is rewrapped in the security context and the chain continues. On
 * failure the HTTP Basic entry point writes the response.
 */
package com.torneno.apikey.runtime;

import com.torneno.apikey.exceptions.ApiKeyExistingSessionException;
import com.torneno.common.monitoring.ProductMetricsAggregatedDataCollector;
import com.torneno.features.FeatureToggleClient;
import com.torneno.security.auth.AppianApiKeyFilterPathMatcher;
import com.torneno.security.auth.AuthenticationDetails;
import com.torneno.security.auth.HttpBasicAuthenticationEntryPoint;
import com.torneno.security.auth.InternalWebApiPathMatcher;
import com.torneno.security.auth.LoginEntryPoint;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.AuthenticationEntryPoint;
import org.springframework.security.web.authentication.AbstractAuthenticationProcessingFilter;

public class ApiKeyFilter extends AbstractAuthenticationProcessingFilter {
  private static final String BASE_PRODUCT_METRICS_KEY = "webApi.authentication.apikey.";
  /**
   * Metric key segments per resolver; for example, a key found in a Basic header that
   * authenticates records webApi.authentication.apikey.inBasicAuthHeader.success.
   */
  private static final Map<Class<? extends ApiKeyResolver>, String> LOGGING_PREFIXES = ImmutableMap.of(
      ApiKeyTokenHeaderResolver.class, "inApiKeyHeader.",
      ApiKeyBasicAuthHeaderResolver.class, "inBasicAuthHeader.",
      ApiKeyBearerAuthHeaderResolver.class, "inBearerAuthHeader."
  );

  private static final String SUCCESS = "success";
  private static final String FAILURE = "failure";

  private final AuthenticationEntryPoint authenticationEntryPoint;
  private final ApiKeyResolver[] resolvers;
  private final FeatureToggleClient featureToggleClient;

  public ApiKeyFilter(AuthenticationManager authenticationManager, HttpBasicAuthenticationEntryPoint authenticationEntryPoint, FeatureToggleClient featureToggleClient) {
    // Because requiresAuthentication is overridden, this URL does not decide which requests are
    // processed.
    super("/j_spring_security_filter");
    this.authenticationEntryPoint = authenticationEntryPoint;
    // Order matters: the first resolver that finds a key wins, so a request with both the
    // dedicated key header and an Authorization header uses the dedicated header.
    this.resolvers = new ApiKeyResolver[] { new ApiKeyTokenHeaderResolver(), new ApiKeyBasicAuthHeaderResolver(), new ApiKeyBearerAuthHeaderResolver(featureToggleClient) };
    this.featureToggleClient = featureToggleClient;
    setAuthenticationManager(authenticationManager);
  }

  @Override
  protected boolean requiresAuthentication(HttpServletRequest request, HttpServletResponse response) {
    String path = request.getServletPath();
    if (InternalWebApiPathMatcher.isInternalWebApiPath(path)) {
      // For internal web API paths the path info is appended, so the matcher sees the full path
      // rather than only the servlet prefix.
      path += request.getPathInfo();
    }
    // foundKey runs the resolvers once here, and attemptAuthentication runs them again to get the
    // key.
    return AppianApiKeyFilterPathMatcher.isAuthenticatedPath(path) && foundKey(request);
  }

  @Override
  protected void successfulAuthentication(HttpServletRequest request, HttpServletResponse response, FilterChain chain, Authentication authResult)
          throws IOException, ServletException {
    // Rewraps the authenticated result in a new ApiKeyAuthToken. Continuing the chain, instead of
    // using the superclass success handler, lets the request reach its target.
    ApiKeyAuthToken auth = new ApiKeyAuthToken(authResult);
    SecurityContextHolder.getContext().setAuthentication(auth);
    chain.doFilter(request, response);
  }

  @Override
  public Authentication attemptAuthentication(HttpServletRequest request, HttpServletResponse response)
      throws AuthenticationException, IOException {
    String apiKey = "";
    StringBuilder productMetricsKey = new StringBuilder(BASE_PRODUCT_METRICS_KEY);

    Resolution resolution = Resolution.empty();
    // The break keeps resolution pointing at the matching resolver; without a match it ends as the
    // last resolver's empty result.
    for (ApiKeyResolver r : resolvers) {
      resolution = r.resolve(request);
      if (resolution.isPresent()) {
        apiKey = resolution.getToken();
        productMetricsKey.append(LOGGING_PREFIXES.get(resolution.resolvedBy()));
        break;
      }
    }

    if (!resolution.isPresent()) {
      // IOException is not an AuthenticationException, so this path does not go through
      // unsuccessfulAuthentication.
      throw new IOException("API key not found in request");
    }

    // getSession(false) only looks up an existing session and never creates one.
    HttpSession session = request.getSession(false);
    if(session != null) {
      // With the toggle on, a request that already has a session is rejected; with it off, the
      // session is invalidated so the API key login does not reuse it.
      if(featureToggleClient.isFeatureEnabled("ae.keep-customers-happy.disallow-existing-session-with-api-keys")) {
        throw new ApiKeyExistingSessionException("Request is already authenticated. Cannot authenticate again");
      }

      session.invalidate();
    }

    ApiKeyAuthToken apiKeyAuthToken = new ApiKeyAuthToken(apiKey);
    // These details are read later: postAuthenticate sets the auth type on them, and
    // ServiceAccountAuthenticator takes the request URL and client IP for its audit entry.
    apiKeyAuthToken.setDetails(new AuthenticationDetails(request, LoginEntryPoint.WEB_API));
    try {
      Authentication authentication = this.getAuthenticationManager().authenticate(apiKeyAuthToken);
      ProductMetricsAggregatedDataCollector.recordData(productMetricsKey.append(SUCCESS).toString());
      return authentication;
    } catch (AuthenticationException e) {
      // Records the failure, then rethrows so the superclass routes the exception to
      // unsuccessfulAuthentication.
      ProductMetricsAggregatedDataCollector.recordData(productMetricsKey.append(FAILURE).toString());
      throw e;
    }
  }

  @Override
  protected void unsuccessfulAuthentication(HttpServletRequest request, HttpServletResponse response, AuthenticationException failed) throws IOException, ServletException {
    this.authenticationEntryPoint.commence(request, response, failed);
  }

  public boolean foundKey(HttpServletRequest request) {
    // anyMatch stops at the first resolver that yields a key.
    return Arrays.stream(resolvers).anyMatch(r -> r.resolve(request).isPresent());
  }
}
