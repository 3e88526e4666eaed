/*
 * Validates an API key and returns the profile of the service account that owns it. authenticate
 * runs the lookup through runAsAdminWithException. getUserProfile hashes the key with SHA-256 and
 * uses the hash to index a small, short-lived cache. On a cache miss, the key is validated, its
 * service account id is mapped to a username, and that user's profile is loaded. Every call,
 * whether it hits the cache or not, writes a USED audit entry, and failures from loading the cache
 * are unwrapped into exceptions for the caller.
 */
package com.torneno.apikey.runtime;

import com.torneno.apikey.config.ApiKeyService;
import com.torneno.apikey.exceptions.ApiKeyAuthenticationException;
import com.torneno.apikey.exceptions.ApiKeyException;
import com.torneno.apikey.logging.ApiKeyAuditLogEvent;
import com.torneno.apikey.logging.ApiKeyAuditLogger;
import com.torneno.apikey.persistence.ApiKey;
import com.torneno.security.auth.AuthenticationDetails;
import com.torneno.security.auth.SpringSecurityContextHelper;
import com.torneno.security.user.service.UserService;
import com.torneno.services.exceptions.InvalidUserException;
import com.torneno.suiteapi.personalization.UserProfile;
import com.torneno.suiteapi.personalization.UserProfileService;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.hash.HashCode;
import com.google.common.hash.Hashing;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.springframework.security.core.AuthenticationException;

public class ServiceAccountAuthenticator implements ApiKeyAuthenticator<UserProfile> {

  /**
   * At most five distinct keys are held; adding more evicts entries.
   */
  public static final int MAXIMUM_KEYS_TO_CACHE = 5;
  /**
   * Entries expire three seconds after being written, so a key that is revoked can keep
   * authenticating for up to three seconds after its entry was loaded.
   */
  public static final int CACHE_EXPIRATION_SECONDS = 3;

  private final ApiKeyService apiKeyService;
  private final UserProfileService userProfileService;
  private final UserService userService;
  /**
   * Maps the SHA-256 hash of a raw key to its validation result; the raw key string itself is
   * never used as a cache key.
   */
  private final Cache<HashCode, ApiKeyValidationResponse> apiUserDataCache;

  public ServiceAccountAuthenticator(ApiKeyService apiKeyService, UserProfileService userProfileService, UserService userService) {
    this.userProfileService = userProfileService;
    this.userService = userService;
    this.apiKeyService = apiKeyService;
    this.apiUserDataCache =  CacheBuilder.newBuilder().maximumSize(MAXIMUM_KEYS_TO_CACHE).expireAfterWrite(CACHE_EXPIRATION_SECONDS, TimeUnit.SECONDS).build();
  }

  @Override
  public UserProfile authenticate(ApiKeyAuthToken authentication) throws Exception {
    // The whole lookup, including any cache load, runs inside runAsAdminWithException.
    return SpringSecurityContextHelper.runAsAdminWithException(() -> getUserProfile(authentication));
  }

  private UserProfile getUserProfile(ApiKeyAuthToken authentication) throws AuthenticationException {
    try {
      // The same key string always produces the same hash, so repeated requests with one key share
      // a single cache entry.
      HashCode hashedKey = Hashing.sha256().hashString(authentication.getApiKey(), StandardCharsets.UTF_8);

      // If key is present we just get the userprofile without checking if active in the database
      // Key expiration will be enforced through eviction from cache after CACHE_EXPIRATION_SECONDS
      ApiKeyValidationResponse response = apiUserDataCache.get(hashedKey, () -> validateApiTokenAndGetUserProfile(authentication));

      // Runs on cache hits too, so every use of a key is audit-logged, not just the first
      // validation.
      log(response.getServiceAcctUsername(), response.getApiKey(), authentication);

      return response.getUserProfile();
    } catch (ExecutionException e) {
      Throwable cause = e.getCause();
      // Guava caches no value when a load fails, so an invalid key is validated again on every
      // request. Key and user failures are rethrown as ApiKeyAuthenticationException with the
      // original as cause.
      if (cause instanceof ApiKeyException || cause instanceof InvalidUserException) {
        throw new ApiKeyAuthenticationException("Token validation failed", cause);
      } else if(cause instanceof RuntimeException) {
        throw (RuntimeException) cause;
      } else {
        // Any other checked cause is wrapped unchecked.
        throw new RuntimeException(cause);
      }
    }
  }

  private ApiKeyValidationResponse validateApiTokenAndGetUserProfile(ApiKeyAuthToken authentication) throws ApiKeyException {
    // The cast assumes validateToken returns an ApiKey.
    ApiKey  key = (ApiKey) apiKeyService.validateToken(authentication.getApiKey()); // This will throw if the key is not valid
    // Service account id to username to profile; an InvalidUserException from these calls is
    // handled in getUserProfile.
    String serviceAcctUsername = userService.getUsernameFromId(key.getServiceAccountId());
    UserProfile user = userProfileService.getUser(serviceAcctUsername);

    return new ApiKeyValidationResponse(user, key, serviceAcctUsername);
  }

  private void log(String username, ApiKey key, ApiKeyAuthToken authentication) {
    // The details must be the AuthenticationDetails set by ApiKeyFilter.
    AuthenticationDetails authDetails = (AuthenticationDetails) authentication.getDetails();
    ApiKeyAuditLogger.log(
        ApiKeyAuditLogEvent.USED,
        key.getUuid(),
        key.getAlias(),
        username,
        null,
        authDetails.getRequestUrl(),
        authDetails.getClientIpAddress()
    );
  }

  /**
   * Bundles the profile, the key and the username, so a cache hit can both return the profile and
   * write the audit entry without fetching anything again.
   */
  private static final class ApiKeyValidationResponse {
    private final UserProfile userProfile;
    private final ApiKey apiKey;
    private final String serviceAcctUsername;

    private ApiKeyValidationResponse(UserProfile userProfile, ApiKey apiKey, String serviceAcctUsername) {
      this.userProfile = userProfile;
      this.apiKey = apiKey;
      this.serviceAcctUsername = serviceAcctUsername;
    }

    public UserProfile getUserProfile() {
      return userProfile;
    }

    public ApiKey getApiKey() {
      return apiKey;
    }

    public String getServiceAcctUsername() {
      return serviceAcctUsername;
    }
  }

}
