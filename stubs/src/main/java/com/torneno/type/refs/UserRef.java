// Stand-in for the platform's reference to a user by id.
package com.torneno.type.refs;

public class UserRef {
  private final Long id;

  public UserRef(Long id) {
    this.id = id;
  }

  public Long getId() {
    return id;
  }
}
