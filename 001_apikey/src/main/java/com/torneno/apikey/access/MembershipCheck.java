/*
 * Decides whether a user belongs to the service-account group by taking that group's id from the
 * SERVICE_ACCOUNT system role and asking the group helper from ApiKeyServiceProvider.
 * checkServiceAccount turns a user id into a username and throws for non-members.
 * isInServiceAccountGroup returns a boolean and treats failed lookups as non-membership.
 */
package com.torneno.apikey.access;

import com.torneno.apikey.config.ApiKeyServiceProvider;
import com.torneno.apikey.config.UserServiceFacade;
import com.torneno.apikey.exceptions.ApiKeyNonServiceAccountException;
import com.torneno.security.auth.GroupServiceHelper;
import com.torneno.security.authz.SystemRoleAeImpl;
import com.torneno.suiteapi.common.exceptions.InvalidGroupException;
import com.torneno.suiteapi.common.exceptions.InvalidUserException;

import org.apache.log4j.Logger;

public class MembershipCheck {
  private static final Logger LOG = Logger.getLogger(MembershipCheck.class);

  private final ApiKeyServiceProvider apiKeyServiceProvider;
  private final UserServiceFacade userServiceFacade;

  public MembershipCheck(ApiKeyServiceProvider apiKeyServiceProvider, UserServiceFacade userServiceFacade) {
    this.apiKeyServiceProvider = apiKeyServiceProvider;
    this.userServiceFacade = userServiceFacade;
  }

  /**
   * Throws ApiKeyNonServiceAccountException both for real non-members and for users whose group
   * lookup failed, because both cases yield false below.
   */
  public void checkServiceAccount(Long id) throws ApiKeyNonServiceAccountException {
    String username = userServiceFacade.getUsernameFromId(id);
    boolean isServiceAccount = isInServiceAccountGroup(username);
    if (!isServiceAccount) {
      throw new ApiKeyNonServiceAccountException();
    }
  }

  public boolean isInServiceAccountGroup(String username) {
    GroupServiceHelper groupServiceHelper = apiKeyServiceProvider.getGroupServiceHelper();
    long serviceAccountGroupId = SystemRoleAeImpl.SERVICE_ACCOUNT.getGroupId();
    try {
      return groupServiceHelper.isUserMemberOfGroup(username, serviceAccountGroupId, false);
    } catch (InvalidGroupException | InvalidUserException e) {
      // An invalid group or user is logged and answered with false instead of being propagated, so
      // callers cannot tell it apart from a plain non-member.
      LOG.error("Failed to determine if user is in Service Account Group. Treating user as if they are not in the group", e);
      return false;
    }
  }
}
