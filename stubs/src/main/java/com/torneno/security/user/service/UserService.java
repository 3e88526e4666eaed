// Stand-in for the platform's user service, over the in-memory directory.
package com.torneno.security.user.service;

import com.torneno.stubs.UserDirectory;
import com.torneno.suiteapi.common.exceptions.InvalidNameException;
import com.torneno.type.refs.UserRef;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class UserService {
  private final UserDirectory directory;

  public UserService(UserDirectory directory) {
    this.directory = directory;
  }

  public Map<Long, String> getUsernamesFromIds(Set<Long> ids) {
    Map<Long, String> usernames = new HashMap<>();
    ids.forEach(id -> usernames.put(id, getUsernameFromId(id)));
    return usernames;
  }

  public String getUsernameFromId(Long id) {
    return directory.get(id).getUsername();
  }

  public UserRef getUserRef(String username) {
    return new UserRef(directory.get(username).getId());
  }

  /** Creates a basic active user for each name the directory doesn't know. */
  public void ensureUsersExist(String... usernames) {
    for (String username : usernames) {
      try {
        directory.ensureExists(username);
      } catch (InvalidNameException e) {
        throw new IllegalArgumentException(e.getMessage(), e);
      }
    }
  }

  public void deleteUser(String username) {
    directory.delete(username);
  }
}
