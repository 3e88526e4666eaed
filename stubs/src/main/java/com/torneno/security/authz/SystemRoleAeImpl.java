// Stand-in for the platform's system role groups, each with a fixed group id.
package com.torneno.security.authz;

public enum SystemRoleAeImpl {
  DESIGNER(1L),
  SERVICE_ACCOUNT(2L);

  private final Long groupId;

  SystemRoleAeImpl(Long groupId) {
    this.groupId = groupId;
  }

  public Long getGroupId() {
    return groupId;
  }
}
