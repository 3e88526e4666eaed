// Stand-in for the platform's extended user service, over the in-memory directory.
package com.torneno.ag;

import com.torneno.stubs.UserDirectory;
import com.torneno.suiteapi.common.Security;
import com.torneno.suiteapi.personalization.User;

public class ExtendedUserService {
  private final UserDirectory directory;

  public ExtendedUserService(UserDirectory directory) {
    this.directory = directory;
  }

  public User getUser(String username) {
    return directory.get(username);
  }

  public Security getSecurityForUser(String username) {
    return directory.getSecurity(username);
  }

  public void setSecurityForUser(String username, Security security) {
    directory.setSecurity(username, security);
  }
}
