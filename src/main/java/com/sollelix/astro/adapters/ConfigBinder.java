package com.sollelix.astro.adapters;

import com.sollelix.astro.utils.PlanetaryHours;

public final class ConfigBinder {

  // Injects the planetary hours helper into the dialog.
  public static void bindConfig(SettingsDialog settings, PlanetaryHours astroClock) {
    // Overwrites any helper already set, and does no null check.
    settings.astroClock = astroClock;
  }
}
