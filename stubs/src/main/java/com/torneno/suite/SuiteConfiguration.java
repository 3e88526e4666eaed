// Stand-in for the platform's suite settings (system property conf.suite.baseUri).
package com.torneno.suite;

import com.torneno.common.config.AbstractConfiguration;

public class SuiteConfiguration extends AbstractConfiguration {
  public SuiteConfiguration() {
    super("conf.suite", false);
  }

  public String getBaseUri() {
    return getString("baseUri", "http://localhost:8080/suite");
  }
}
