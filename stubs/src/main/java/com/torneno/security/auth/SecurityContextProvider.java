// Stand-in for the platform's security context provider: the calling user, from Spring Security's context.
package com.torneno.security.auth;

import com.torneno.stubs.UserDirectory;
import com.torneno.type.refs.UserRef;

public class SecurityContextProvider {
  private final UserDirectory directory;

  public SecurityContextProvider(UserDirectory directory) {
    this.directory = directory;
  }

  public UserSecurityContext get() {
    return new UserSecurityContext(new UserRef(directory.get(UserDirectory.currentUsername()).getId()));
  }

  public static class UserSecurityContext {
    private final UserRef userRef;

    public UserSecurityContext(UserRef userRef) {
      this.userRef = userRef;
    }

    public UserRef getUserRef() {
      return userRef;
    }
  }
}
