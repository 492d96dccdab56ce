/*
 * A Room converter that stores the weekday list as JSON text and reads it back. Gson uses a type
 * token so that the elements come back as Weekday values.
 */
package com.sollelix.astro.alarm;

import androidx.annotation.Nullable;
import androidx.room.TypeConverter;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;

public final class ArrayListConverter {
  @TypeConverter
  @Nullable
  public final ArrayList<AlarmConfig.Weekday> fromJson(@Nullable final String json) {
    Type typeToken = new ArrayListTypeToken().getType();
    return new Gson().fromJson(json, typeToken);
  }

  @TypeConverter
  @Nullable
  public final String toJson(@Nullable final ArrayList<AlarmConfig.Weekday> days) {
    Type typeToken = new ArrayListWriteToken().getType();
    // Gson writes a null list as the text null, which fromJson turns back into null.
    return new Gson().toJson(days, typeToken);
  }
}
