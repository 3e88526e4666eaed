// Stand-in for the platform's extended group service, over the in-memory directory.
package com.torneno.ag;

import com.torneno.stubs.UserDirectory;
import com.torneno.suiteapi.common.exceptions.InvalidGroupException;
import com.torneno.suiteapi.personalization.User;

public class ExtendedGroupService {
  private final UserDirectory directory;

  public ExtendedGroupService(UserDirectory directory) {
    this.directory = directory;
  }

  public UserDirectory getDirectory() {
    return directory;
  }

  public void addMemberUser(String username, Long groupId) throws InvalidGroupException {
    directory.join(username, groupId);
  }

  public void addMemberUsers(String[] usernames, Long groupId) throws InvalidGroupException {
    for (String username : usernames) {
      directory.join(username, groupId);
    }
  }

  public void removeMemberUsers(String[] usernames, Long groupId) throws InvalidGroupException {
    for (String username : usernames) {
      directory.leave(username, groupId);
    }
  }

  public User[] getMemberUsers(Long groupId) throws InvalidGroupException {
    synchronized (directory) {
      return directory.members(groupId).stream().filter(directory::exists).map(directory::get).toArray(User[]::new);
    }
  }

  public int getMemberUserCount(Long groupId) throws InvalidGroupException {
    return getMemberUsers(groupId).length;
  }

  public boolean isUserMember(String username, Long groupId) throws InvalidGroupException {
    synchronized (directory) {
      return directory.members(groupId).contains(username);
    }
  }
}
