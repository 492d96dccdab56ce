package com.sollelix.astro.adapters;

import com.sollelix.astro.utils.AlarmPreference.PreferenceType;

public final class SettingTypeSwitchMap {

  /**
   * Maps each SettingType ordinal to a case number from 1 to 6; any constant not listed here stays
   * 0.
   */
  public static final int[] $SwitchMap$com$niko1312$astro$utils$Preferences$SettingType;

  static {
    // Sized from values() so that every ordinal, including ones not mapped below, is a valid
    // index.
    int[] arrn = new int[PreferenceType.values().length];
    $SwitchMap$com$niko1312$astro$utils$Preferences$SettingType = arrn;
    arrn[PreferenceType.BOOLEAN.ordinal()] = 1;
    $SwitchMap$com$niko1312$astro$utils$Preferences$SettingType[PreferenceType.INTEGER.ordinal()] = 2;
    $SwitchMap$com$niko1312$astro$utils$Preferences$SettingType[PreferenceType.STRING.ordinal()] = 3;
    $SwitchMap$com$niko1312$astro$utils$Preferences$SettingType[PreferenceType.LIST.ordinal()] = 4;
    $SwitchMap$com$niko1312$astro$utils$Preferences$SettingType[PreferenceType.MULTIPLE_LIST.ordinal()] = 5;
    $SwitchMap$com$niko1312$astro$utils$Preferences$SettingType[PreferenceType.TIME.ordinal()] = 6;
  }
}
