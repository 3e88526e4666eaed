// Stand-in for the platform's check that the calling user is a system administrator.
package com.torneno.runtime;

import com.torneno.stubs.UserDirectory;

import org.springframework.security.access.AccessDeniedException;

public class SystemAdminChecker {
  private final UserDirectory directory;

  public SystemAdminChecker(UserDirectory directory) {
    this.directory = directory;
  }

  public void check() {
    String username = UserDirectory.currentUsername();
    if (!directory.isSystemAdmin(username)) {
      throw new AccessDeniedException("User " + username + " is not a system administrator");
    }
  }
}
