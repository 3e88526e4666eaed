// Stand-in for the platform's user and group directory, kept in memory. The platform's user, group,
// profile and user-details services read and write this one object. Each change is logged at INFO.
package com.torneno.stubs;

import com.torneno.security.authz.SystemRoleAeImpl;
import com.torneno.services.exceptions.InvalidUserException;
import com.torneno.suiteapi.common.RoleMap;
import com.torneno.suiteapi.common.Security;
import com.torneno.suiteapi.common.exceptions.DuplicateNameException;
import com.torneno.suiteapi.common.exceptions.InvalidGroupException;
import com.torneno.suiteapi.common.exceptions.InvalidNameException;
import com.torneno.suiteapi.personalization.UserProfile;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

public class UserDirectory {
  public static final String ADMINISTRATOR = "administrator";
  private static final Logger LOG = Logger.getLogger(UserDirectory.class);
  private static final Pattern VALID_USERNAME = Pattern.compile("[A-Za-z0-9._@-]+");

  private final Map<String, UserProfile> users = new LinkedHashMap<>();
  private final Map<Long, UserProfile> usersById = new LinkedHashMap<>();
  private final Map<String, Security> securities = new LinkedHashMap<>();
  private final Map<Long, Set<String>> groups = new LinkedHashMap<>();
  private long nextId = 1;

  public UserDirectory() {
    for (SystemRoleAeImpl role : SystemRoleAeImpl.values()) {
      groups.put(role.getGroupId(), new LinkedHashSet<>());
    }
    UserProfile administrator = new UserProfile();
    administrator.setUsername(ADMINISTRATOR);
    administrator.setFirstName(ADMINISTRATOR);
    administrator.setLastName(ADMINISTRATOR);
    administrator.setUserTypeId(UserProfile.USER_TYPE_SYS_ADMIN);
    store(administrator);
  }

  /** The name of the user the current thread runs as, or null when nobody is authenticated. */
  public static String currentUsername() {
    Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
    return authentication == null ? null : authentication.getName();
  }

  public synchronized UserProfile create(UserProfile profile) throws DuplicateNameException, InvalidNameException {
    String username = profile.getUsername();
    if (username == null || !VALID_USERNAME.matcher(username).matches()) {
      throw new InvalidNameException("Invalid username: " + username);
    }
    if (users.containsKey(username)) {
      throw new DuplicateNameException("Username is taken: " + username);
    }
    store(profile);
    LOG.info("user created: " + username + " (id " + profile.getId() + ", first name '" + profile.getFirstName()
        + "', last name '" + profile.getLastName() + "', type " + typeName(profile) + ")");
    return profile;
  }

  public synchronized void ensureExists(String username) throws InvalidNameException {
    if (!users.containsKey(username)) {
      UserProfile profile = new UserProfile();
      profile.setUsername(username);
      profile.setFirstName(username);
      profile.setLastName(username);
      try {
        create(profile);
      } catch (DuplicateNameException e) {
        throw new IllegalStateException(e);
      }
    }
  }

  public synchronized UserProfile get(String username) {
    UserProfile profile = username == null ? null : users.get(username);
    if (profile == null) {
      throw new InvalidUserException("Unknown user: " + username);
    }
    return profile;
  }

  public synchronized UserProfile get(Long id) {
    UserProfile profile = id == null ? null : usersById.get(id);
    if (profile == null) {
      throw new InvalidUserException("Unknown user id: " + id);
    }
    return profile;
  }

  public synchronized boolean exists(String username) {
    return username != null && users.containsKey(username);
  }

  /** Deactivates the user and drops its memberships; its id and name stay known. */
  public synchronized void delete(String username) {
    get(username).setStatus(0);
    groups.values().forEach(members -> members.remove(username));
    LOG.info("user deleted: " + username);
  }

  public synchronized boolean isSystemAdmin(String username) {
    return exists(username) && users.get(username).getUserTypeId() == UserProfile.USER_TYPE_SYS_ADMIN;
  }

  public synchronized Set<String> members(Long groupId) throws InvalidGroupException {
    Set<String> members = groupId == null ? null : groups.get(groupId);
    if (members == null) {
      throw new InvalidGroupException("Unknown group id: " + groupId);
    }
    return members;
  }

  public synchronized void join(String username, Long groupId) throws InvalidGroupException {
    get(username);
    if (members(groupId).add(username)) {
      LOG.info("user " + username + " joined group " + groupId);
    }
  }

  public synchronized void leave(String username, Long groupId) throws InvalidGroupException {
    if (members(groupId).remove(username)) {
      LOG.info("user " + username + " left group " + groupId);
    }
  }

  public synchronized Security getSecurity(String username) {
    get(username);
    return securities.computeIfAbsent(username, u -> new Security(new RoleMap())).copy();
  }

  public synchronized void setSecurity(String username, Security security) {
    get(username);
    securities.put(username, security.copy());
    LOG.info("security set for user " + username + ": " + security);
  }

  private void store(UserProfile profile) {
    profile.setId(nextId++);
    profile.setStatus(1);
    users.put(profile.getUsername(), profile);
    usersById.put(profile.getId(), profile);
  }

  private static String typeName(UserProfile profile) {
    return profile.getUserTypeId() == UserProfile.USER_TYPE_SYS_ADMIN ? "system administrator" : "basic";
  }
}
