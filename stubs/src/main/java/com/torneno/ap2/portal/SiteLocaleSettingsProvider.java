// Stand-in for the platform's site locale settings.
package com.torneno.ap2.portal;

import java.util.Locale;

public class SiteLocaleSettingsProvider {
  public SiteLocaleSettings get() {
    return new SiteLocaleSettings(Locale.ENGLISH);
  }

  public static class SiteLocaleSettings {
    private final Locale primaryLocale;

    public SiteLocaleSettings(Locale primaryLocale) {
      this.primaryLocale = primaryLocale;
    }

    public Locale getPrimaryLocale() {
      return primaryLocale;
    }
  }
}
