// Stand-in for the platform's base of API key authenticators. The host's authentication manager asks
// each one, by priority; one that should be used turns the authenticated profile into the user's
// details and returns an authenticated token.
package com.torneno.security.auth;

import com.torneno.suiteapi.personalization.UserProfile;
import com.torneno.suiteapi.security.auth.AppianUserDetails;
import com.torneno.suiteapi.security.auth.AppianUserDetailsService;

import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;

public abstract class AppianApiKeyAuth {
  private final AppianUserDetailsService appianUserDetailsService;

  protected AppianApiKeyAuth(AppianUserDetailsService appianUserDetailsService) {
    this.appianUserDetailsService = appianUserDetailsService;
  }

  protected abstract boolean shouldUseAuthenticator(Authentication authentication);

  protected abstract boolean supports(Class<?> authenticationBeanClass);

  protected abstract UserProfile authenticate(Authentication authentication) throws Exception;

  protected abstract void postAuthenticate(AppianUserDetails userDetails, Authentication authentication);

  public abstract int getPriority();

  /** Returns null when this authenticator is not for the given authentication. */
  public Authentication authenticateIfUsed(Authentication authentication) {
    if (!shouldUseAuthenticator(authentication)) {
      return null;
    }
    try {
      UserProfile profile = authenticate(authentication);
      AppianUserDetails userDetails = appianUserDetailsService.loadUserByUsername(profile.getUsername());
      postAuthenticate(userDetails, authentication);
      UsernamePasswordAuthenticationToken token =
          new UsernamePasswordAuthenticationToken(userDetails, null, userDetails.getAuthorities());
      token.setDetails(authentication.getDetails());
      return token;
    } catch (AuthenticationException e) {
      throw e;
    } catch (Exception e) {
      throw new AuthenticationServiceException(e.getMessage(), e);
    }
  }
}
