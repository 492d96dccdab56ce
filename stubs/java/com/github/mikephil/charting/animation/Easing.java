// Replacement for MPAndroidChart's Easing: the easing curve InfoFragment passes to animateY.
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

public class Easing {
    public interface EasingFunction extends TimeInterpolator {
        @Override
        float getInterpolation(float input);
    }

    /** Quadratic: accelerates through the first half, decelerates through the second. */
    public static final EasingFunction EaseInOutQuad = input -> input < 0.5f
            ? 2f * input * input
            : -1f + (4f - 2f * input) * input;
}
