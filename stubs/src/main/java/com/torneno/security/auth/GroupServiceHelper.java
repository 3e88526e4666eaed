// Stand-in for the platform's group membership helper, over the in-memory directory.
package com.torneno.security.auth;

import com.torneno.stubs.UserDirectory;
import com.torneno.suiteapi.common.exceptions.InvalidGroupException;
import com.torneno.suiteapi.common.exceptions.InvalidUserException;

public class GroupServiceHelper {
  private final UserDirectory directory;

  public GroupServiceHelper(UserDirectory directory) {
    this.directory = directory;
  }

  public boolean isUserMemberOfGroup(String username, long groupId, boolean recursive)
      throws InvalidGroupException, InvalidUserException {
    synchronized (directory) {
      if (!directory.exists(username)) {
        throw new InvalidUserException("Unknown user: " + username);
      }
      return directory.members(groupId).contains(username);
    }
  }
}
