// Stand-in for the platform's user profile: a user with names, user type and password.
package com.torneno.suiteapi.personalization;

public class UserProfile extends User {
  public static final int USER_TYPE_BASIC = 1;
  public static final int USER_TYPE_SYS_ADMIN = 2;

  private String firstName;
  private String lastName;
  private int userTypeId = USER_TYPE_BASIC;
  private byte[] userPassword;

  public String getFirstName() {
    return firstName;
  }

  public void setFirstName(String firstName) {
    this.firstName = firstName;
  }

  public String getLastName() {
    return lastName;
  }

  public void setLastName(String lastName) {
    this.lastName = lastName;
  }

  public int getUserTypeId() {
    return userTypeId;
  }

  public void setUserTypeId(int userTypeId) {
    this.userTypeId = userTypeId;
  }

  public void setUserPassword(byte[] userPassword) {
    this.userPassword = userPassword;
  }
}
