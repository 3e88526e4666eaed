// Stand-in for the platform's user details service, over the in-memory directory.
package com.torneno.suiteapi.security.auth;

import com.torneno.services.exceptions.InvalidUserException;
import com.torneno.stubs.UserDirectory;

import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;

public class AppianUserDetailsService implements UserDetailsService {
  private final UserDirectory directory;

  public AppianUserDetailsService(UserDirectory directory) {
    this.directory = directory;
  }

  @Override
  public AppianUserDetails loadUserByUsername(String username) {
    try {
      return new AppianUserDetails(directory.get(username).getUsername());
    } catch (InvalidUserException e) {
      throw new UsernameNotFoundException(e.getMessage(), e);
    }
  }
}
