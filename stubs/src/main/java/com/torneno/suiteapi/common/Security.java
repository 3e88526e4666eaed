// Stand-in for the platform's security settings of an object, held as a role map.
package com.torneno.suiteapi.common;

public class Security {
  private final RoleMap roleMap;

  public Security(RoleMap roleMap) {
    this.roleMap = roleMap;
  }

  public RoleMap getNative() {
    return roleMap;
  }

  public Security copy() {
    return new Security(roleMap.copy());
  }

  @Override
  public String toString() {
    return roleMap.toString();
  }
}
