// Stand-in for the platform's feature toggles: a system property of the toggle's name, else the
// registered definition's default, else off.
package com.torneno.features;

import com.torneno.features.internal.FeatureToggleDefinition;

import java.util.List;

public class FeatureToggleClient {
  private final List<FeatureToggleDefinition> definitions;

  public FeatureToggleClient(List<FeatureToggleDefinition> definitions) {
    this.definitions = definitions;
  }

  public boolean isFeatureEnabled(String name) {
    String value = System.getProperty(name);
    if (value != null) {
      return Boolean.parseBoolean(value.trim());
    }
    return definitions.stream().anyMatch(d -> d.getName().equals(name) && d.getDefaultValue());
  }
}
