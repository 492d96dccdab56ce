/*
 * A Room converter that stores the difficulty as JSON text through Gson and reads it back,
 * building a new Gson instance on every call.
 */
package com.sollelix.astro.alarm;

import androidx.annotation.Nullable;
import androidx.room.TypeConverter;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public final class DifficultyConverter {
  @TypeConverter
  @Nullable
  public final AlarmConfig.Difficulty fromJson(@Nullable final String json) {
    Type typeToken = new DifficultyTypeToken().getType();
    // Given a null string, Gson returns null here.
    return new Gson().fromJson(json, typeToken);
  }

  @TypeConverter
  @Nullable
  public final String toJson(@Nullable final AlarmConfig.Difficulty difficulty) {
    Type typeToken = new DifficultyWriteToken().getType();
    return new Gson().toJson(difficulty, typeToken);
  }
}
