// Stand-in for the platform's user profile service, over the in-memory directory.
package com.torneno.suiteapi.personalization;

import com.torneno.stubs.UserDirectory;
import com.torneno.suiteapi.common.exceptions.DuplicateNameException;
import com.torneno.suiteapi.common.exceptions.InvalidNameException;

public class UserProfileService {
  private final UserDirectory directory;

  public UserProfileService(UserDirectory directory) {
    this.directory = directory;
  }

  public void createUser(UserProfile user) throws DuplicateNameException, InvalidNameException {
    directory.create(user);
  }

  public UserProfile getUser(String username) {
    return directory.get(username);
  }
}
