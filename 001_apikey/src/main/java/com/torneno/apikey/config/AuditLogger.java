/*
 * Records each API key management action twice: as a product metrics event named by the suffix,
 * and as an audit entry. The audit entry holds the key's UUID, alias, service-account username and
 * the acting user's username. ApiKeyServiceImpl calls this only after a change succeeds.
 */
package com.torneno.apikey.config;

import com.torneno.apikey.logging.ApiKeyAuditLogEvent;
import com.torneno.apikey.logging.ApiKeyAuditLogger;
import com.torneno.apikey.logging.ApiKeyProductMetricsLogger;
import com.torneno.apikey.persistence.ApiKey;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.security.user.service.UserService;

public class AuditLogger {
  private final UserService userService;
  private final SecurityContextProvider securityContextProvider;

  public AuditLogger(UserService userService, SecurityContextProvider securityContextProvider) {
    this.userService = userService;
    this.securityContextProvider = securityContextProvider;
  }

  public void log(ApiKeyAuditLogEvent event, ApiKey apiKey, String metricsLogSuffix) {
    ApiKeyProductMetricsLogger.logApiKeyManagementEvent(metricsLogSuffix);

    // The metrics event is written before either username lookup, so it is already recorded even
    // if resolving the names fails.
    String adminUsername = getCurrentUsername();
    String serviceAcctUsername = userService.getUsernameFromId(apiKey.getServiceAccountId());
    ApiKeyAuditLogger.log(event, apiKey.getUuid(), apiKey.getAlias(), serviceAcctUsername, adminUsername);
  }

  private String getCurrentUsername() {
    // Requires a current security context.
    return userService.getUsernameFromId(securityContextProvider.get().getUserRef().getId());
  }
}
