// Stand-in for the platform's portal permission check: system administrators and designers may administer portals.
package com.torneno.ag.util;

import com.torneno.ag.ExtendedGroupService;
import com.torneno.security.authz.SystemRoleAeImpl;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.common.exceptions.InvalidGroupException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;

public final class PublicPortalSecurityHelpers {
  private PublicPortalSecurityHelpers() {}

  public static void throwIfUserCannotAdministerPortals(ExtendedGroupService extendedGroupService, ServiceContext serviceContext)
      throws PrivilegeException, InvalidGroupException {
    String username = serviceContext.getName();
    if (extendedGroupService.getDirectory().isSystemAdmin(username)
        || extendedGroupService.isUserMember(username, SystemRoleAeImpl.DESIGNER.getGroupId())) {
      return;
    }
    throw new PrivilegeException("User " + username + " may not administer portals");
  }
}
