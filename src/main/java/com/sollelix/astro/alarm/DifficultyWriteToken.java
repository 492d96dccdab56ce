/*
 * Type token that carries the difficulty type to Gson when writing.
 */
package com.sollelix.astro.alarm;

import com.google.gson.reflect.TypeToken;

public final class DifficultyWriteToken extends TypeToken<AlarmConfig.Difficulty> {
  DifficultyWriteToken() {}
}
