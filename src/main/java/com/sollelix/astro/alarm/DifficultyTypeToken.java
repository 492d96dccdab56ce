/*
 * Type token that carries the difficulty type to Gson when reading.
 */
package com.sollelix.astro.alarm;

import com.google.gson.reflect.TypeToken;

public final class DifficultyTypeToken extends TypeToken<AlarmConfig.Difficulty> {
  DifficultyTypeToken() {}
}
