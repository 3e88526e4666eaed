/*
 * Adapts an API key authenticator to the AppianApiKeyAuth pipeline. It accepts only
 * ApiKeyAuthToken instances and passes each one to the injected authenticator, which turns the key
 * into a UserProfile. After the user is resolved, it marks the request's AuthenticationDetails
 * with the api_key auth type so later code can tell how the user signed in.
 */
package com.torneno.apikey.runtime;

import com.torneno.security.auth.AppianApiKeyAuth;
import com.torneno.security.auth.AuthenticationDetails;
import com.torneno.suiteapi.personalization.UserProfile;
import com.torneno.suiteapi.security.auth.AppianUserDetails;
import com.torneno.suiteapi.security.auth.AppianUserDetailsService;

import org.springframework.security.core.Authentication;

public class ApiKeyAuthenticatorWrapperImpl extends AppianApiKeyAuth {

  /**
   * Fixed value reported by getPriority.
   */
  private static final int AUTH_PRIORITY = 200;
  public static final String API_KEY_AUTH_TYPE = "api_key";

  private final ApiKeyAuthenticator<UserProfile> apiKeyAuthenticator;

  public ApiKeyAuthenticatorWrapperImpl(AppianUserDetailsService appianUserDetailsService, ApiKeyAuthenticator<UserProfile> apiKeyAuthenticator) {
    super(appianUserDetailsService);
    this.apiKeyAuthenticator = apiKeyAuthenticator;
  }

  @Override
  protected boolean shouldUseAuthenticator(Authentication authentication) {
    // Tests the runtime class of the token, so subclasses of ApiKeyAuthToken are accepted as well.
    return supports(authentication.getClass());
  }

  @Override
  protected boolean supports(Class<?> authenticationBeanClass) {
    return ApiKeyAuthToken.class.isAssignableFrom(authenticationBeanClass);
  }

  @Override
  protected UserProfile authenticate(Authentication authentication) throws Exception {
    // The cast assumes an ApiKeyAuthToken, which is the only class family supports accepts; any
    // other Authentication type would raise ClassCastException here.
    return apiKeyAuthenticator.authenticate((ApiKeyAuthToken) authentication);
  }

  @Override
  protected void postAuthenticate(AppianUserDetails ud, Authentication authentication) {
    // Details must be AuthenticationDetails, as ApiKeyFilter sets them before authenticating; any
    // other details type fails the cast.
    AuthenticationDetails authDetails = (AuthenticationDetails) authentication.getDetails();
    authDetails.setAuthType(API_KEY_AUTH_TYPE);
  }

  @Override
  public int getPriority() {
    return AUTH_PRIORITY;
  }

}
