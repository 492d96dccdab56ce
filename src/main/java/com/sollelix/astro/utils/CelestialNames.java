/*
 * Holds the string forms of eight AlarmConfig periods in a fixed order, DAY first and then SUN
 * through SATURN, built once when the class loads.
 */
package com.sollelix.astro.utils;

import com.sollelix.astro.alarm.AlarmConfig;

public final class CelestialNames {
    public static final CelestialNames INSTANCE = new CelestialNames();

    private static final String[] names = {AlarmConfig.Period.DAY.toString(), AlarmConfig.Period.SUN.toString(),
            AlarmConfig.Period.MOON.toString(), AlarmConfig.Period.MARS.toString(),
            AlarmConfig.Period.MERCURY.toString(), AlarmConfig.Period.JUPITER.toString(),
            AlarmConfig.Period.VENUS.toString(), AlarmConfig.Period.SATURN.toString()};

    private CelestialNames() {
    }

    /**
     * Returns the shared array itself, so a change to one element is seen by every caller.
     */
    public final String[] getNames() {
        return names;
    }
}
