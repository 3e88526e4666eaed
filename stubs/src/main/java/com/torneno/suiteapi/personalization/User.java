// Stand-in for the platform's user: id, username and status (1 active, 0 deactivated).
package com.torneno.suiteapi.personalization;

public class User {
  private Long id;
  private String username;
  private int status = 1;

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public String getUsername() {
    return username;
  }

  public void setUsername(String username) {
    this.username = username;
  }

  public int getStatus() {
    return status;
  }

  public void setStatus(int status) {
    this.status = status;
  }
}
