/*
 * Zero-argument function that always returns the empty string; logCrash uses it as the fallback
 * when valueIf yields null.
 */
package com.sollelix.astro.utils;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class EmptyStringProvider extends Lambda<Object> implements Function0<Object> {
    public static final EmptyStringProvider instance = new EmptyStringProvider();

    EmptyStringProvider() {
        super(0);
    }

    @Override
    public final Object invoke() {
        return "";
    }
}
