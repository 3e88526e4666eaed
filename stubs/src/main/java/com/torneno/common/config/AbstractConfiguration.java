// Stand-in for the platform's configuration base: reads the Java system property "prefix.key".
package com.torneno.common.config;

public abstract class AbstractConfiguration {
  private final String prefix;

  protected AbstractConfiguration(String prefix, boolean reloadable) {
    this.prefix = prefix;
  }

  protected String getString(String key, String defaultValue) {
    return System.getProperty(prefix + "." + key, defaultValue);
  }

  protected int getInt(String key, int defaultValue) {
    String value = getString(key, null);
    return value == null ? defaultValue : Integer.parseInt(value.trim());
  }

  protected boolean getBoolean(String key, boolean defaultValue) {
    String value = getString(key, null);
    return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
  }
}
