/*
 * Zero-argument function that gives the system display density and serves as the initializer of
 * the cached density in AndroidUtilsKt; Resources.getSystem() needs no app context.
 */
package com.sollelix.astro.utils;

import android.content.res.Resources;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class DensityProvider extends Lambda<Float> implements Function0<Float> {
    public static final DensityProvider instance = new DensityProvider();

    DensityProvider() {
        super(0);
    }

    public final float getDensity() {
        return Resources.getSystem().getDisplayMetrics().density;
    }

    @Override
    public Float invoke() {
        return getDensity();
    }
}
