// Stand-in for the platform's ways in which a user logs in.
package com.torneno.security.auth;

public enum LoginEntryPoint {
  WEB_API
}
