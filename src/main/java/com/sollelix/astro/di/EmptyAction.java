/*
 * No-argument Kotlin function value that does nothing and returns Unit. AppModule passes its
 * single shared INSTANCE where a completion callback is required.
 */
package com.sollelix.astro.di;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

final class EmptyAction extends kotlin.jvm.internal.Lambda<Unit> implements Function0<Unit> {
    public static final EmptyAction INSTANCE;

    public void doNothing() {
        // do nothing
    }

    @Override
    public Unit invoke() {
        doNothing();
        return Unit.INSTANCE;
    }

    EmptyAction() {
        // The 0 passed to Lambda is the function's arity, matching Function0.
        super(0);
    }

    static {
        EmptyAction action = new EmptyAction();
        INSTANCE = action;
    }
}
