/*
 * Keeps one counter per planet, which Gson reads and writes under lowercase planet names, and
 * moves counts between a pair of such models one planetary hour at a time. fromMap fills a model
 * from a name-to-count map. applyMove works on copies of a pair of models: it raises one planet's
 * counter in one model and, when asked, lowers the same counter in the other, so the caller's
 * models are never changed.
 */
package com.sollelix.astro.models

import androidx.annotation.Keep
import com.sollelix.astro.data.persistence.hours.FitHours
import com.google.gson.annotations.SerializedName

/**
 * All seven Long counters start at zero, so a planet missing from the source data reads as zero.
 */
@Keep
class PlanetsFitModel {
    @SerializedName(moonKey)
    var moon: Long = 0
    @SerializedName(marsKey)
    var mars: Long = 0
    @SerializedName(mercuryKey)
    var mercury: Long = 0
    @SerializedName(jupiterKey)
    var jupiter: Long = 0
    @SerializedName(venusKey)
    var venus: Long = 0
    @SerializedName(saturnKey)
    var saturn: Long = 0
    @SerializedName(sunKey)
    var sun: Long = 0
    companion object  {
        private const val moonKey = "moon"
        private const val marsKey = "mars"
        private const val mercuryKey = "mercury"
        private const val jupiterKey = "jupiter"
        private const val venusKey = "venus"
        private const val saturnKey = "saturn"
        private const val sunKey = "sun"

        /**
         * Copies every field, so applyMove can change counters without touching the models the
         * caller passed in.
         */
        private fun copyModel(model: PlanetsFitModel): PlanetsFitModel {
            var newModel = PlanetsFitModel()
            newModel.moon = model.moon
            newModel.mars = model.mars
            newModel.mercury = model.mercury
            newModel.jupiter = model.jupiter
            newModel.venus = model.venus
            newModel.saturn = model.saturn
            newModel.sun = model.sun
            return newModel
        }

        /**
         * Only the seven planet keys are read; any other key is skipped, and a planet missing from
         * the map keeps 0. For example {"mars": 3, "pluto": 9} gives mars 3 and 0 for every other
         * planet.
         */
        fun fromMap(map: HashMap<String, Long>) : PlanetsFitModel {
            val model: PlanetsFitModel = PlanetsFitModel()
            val keys = map.keys
            for(k in keys) {
               when(k) {
                    moonKey -> model.moon = map[moonKey] as Long
                    marsKey -> model.mars = map[marsKey] as Long
                    mercuryKey -> model.mercury = map[mercuryKey] as Long
                    jupiterKey -> model.jupiter = map[jupiterKey] as Long
                    venusKey -> model.venus = map[venusKey] as Long
                    saturnKey -> model.saturn = map[saturnKey] as Long
                    sunKey -> model.sun = map[sunKey] as Long
                }
            }
            return model
        }

        /**
         * The fit flag decides which model gains. When it is true the first model gains and the
         * second loses; when false the roles swap. The returned pair still keeps the caller's
         * order. For example, fit true, hour master 2 and add true turn (mars 5, mars 1) into
         * (mars 6, mars 0).
         */
        fun applyMove(fitHours: FitHours, models: Pair<PlanetsFitModel, PlanetsFitModel>, add: Boolean): Pair<PlanetsFitModel, PlanetsFitModel> {
            val copyFirst = copyModel(models.first)
            val copySecond = copyModel(models.second)
            val first = {
                if (fitHours.getFit()) {
                    copyFirst
                } else {
                    copySecond
                }
            }
            val second = {
                if (fitHours.getFit()) {
                    copySecond
                } else {
                    copyFirst
                }
            }
            // Hour masters 1 to 6 map to moon, mars, mercury, jupiter, venus and saturn; any other
            // value, 0 or 7 included, counts toward the sun.
            when (fitHours.getHourMaster()) {
                1 -> {
                    first().moon++
                }

                2 -> {
                    first().mars++
                }

                3 -> {
                    first().mercury++
                }

                4 -> {
                    first().jupiter++
                }

                5 -> {
                    first().venus++
                }

                6 -> {
                    first().saturn++
                }

                else -> {
                    first().sun++
                }
            }
            // Without add only the increment happens, and the other model's counter is left as it
            // was.
            if (add) {
                when (fitHours.getHourMaster()) {
                    1 -> {
                        second().moon--
                    }

                    2 -> {
                        second().mars--
                    }

                    3 -> {
                        second().mercury--
                    }

                    4 -> {
                        second().jupiter--
                    }

                    5 -> {
                        second().venus--
                    }

                    6 -> {
                        second().saturn--
                    }

                    else -> {
                        second().sun--
                    }
                }
            }
            return Pair(copyFirst, copySecond)
        }
    }
}
