package com.sollelix.astro;

// Stands for the styleable arrays the shrunk code reads as Styleables.<name>.
public final class Styleables {
    /** ClockView attributes: index 0 face, 1 hour hand, 2 minute hand (res/values/attrs.xml). */
    public static final int[] ClockStyleable = R.styleable.ClockView;

    private Styleables() {
    }
}
