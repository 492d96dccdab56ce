package com.sollelix.astro.adapters;

import com.sollelix.astro.utils.AlarmPreference.PreferenceType;

public final class SettingTypeSwitchMap {

  /**
   * Maps each PreferenceType ordinal to a case number from 1 to 6; any constant not listed here stays
   * 0.
   */
  public static final int[] CASES;

  static {
    // Sized from values() so that every ordinal, including ones not mapped below, is a valid
    // index.
    CASES = new int[PreferenceType.values().length];
    CASES[PreferenceType.BOOLEAN.ordinal()] = 1;
    CASES[PreferenceType.INTEGER.ordinal()] = 2;
    CASES[PreferenceType.STRING.ordinal()] = 3;
    CASES[PreferenceType.LIST.ordinal()] = 4;
    CASES[PreferenceType.MULTIPLE_LIST.ordinal()] = 5;
    CASES[PreferenceType.TIME.ordinal()] = 6;
  }
}
