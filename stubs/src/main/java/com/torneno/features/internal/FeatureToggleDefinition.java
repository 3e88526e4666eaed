// Stand-in for the platform's feature toggle definition: a toggle's name and its default.
package com.torneno.features.internal;

public class FeatureToggleDefinition {
  private final String name;
  private final boolean defaultValue;

  public FeatureToggleDefinition(String name, boolean defaultValue) {
    this.name = name;
    this.defaultValue = defaultValue;
  }

  public String getName() {
    return name;
  }

  public boolean getDefaultValue() {
    return defaultValue;
  }
}
