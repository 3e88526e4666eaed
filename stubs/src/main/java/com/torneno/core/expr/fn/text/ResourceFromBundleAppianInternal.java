// Stand-in for the platform's lookup of internationalized text in a resource bundle.
package com.torneno.core.expr.fn.text;

import java.util.Locale;
import java.util.ResourceBundle;

public final class ResourceFromBundleAppianInternal {
  private ResourceFromBundleAppianInternal() {}

  public static String getInternationalizedValue(String bundle, String key, Locale locale) {
    return ResourceBundle.getBundle(bundle, locale).getString(key);
  }
}
