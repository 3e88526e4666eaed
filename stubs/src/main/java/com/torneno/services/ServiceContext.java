// Stand-in for the platform's service context: whom a service call is made for.
package com.torneno.services;

public class ServiceContext {
  private final String name;

  public ServiceContext(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
