/*
 * Type token that gives Gson the full generic weekday list type for writing.
 */
package com.sollelix.astro.alarm;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public final class ArrayListWriteToken extends TypeToken<ArrayList<AlarmConfig.Weekday>> {
  ArrayListWriteToken() {}
}
