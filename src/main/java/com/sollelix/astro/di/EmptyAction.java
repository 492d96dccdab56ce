package com.sollelix.astro.di;

import n.v;

/**
 * A no-argument callback that does nothing and returns the unit value.
 */
final class EmptyAction extends n.b0.d.k_2 implements n.b0.c.a<v> {
    /**
     * Stateless, so a single shared instance serves every caller.
     */
    public static final EmptyAction INSTANCE;

    public void doNothing() {
        // do nothing
    }

    @Override
    public Object invoke() {
        doNothing();
        return v.a;
    }

    EmptyAction() {
        // Zero is the callback's argument count.
        super(0);
    }

    static {
        EmptyAction action = new EmptyAction();
        INSTANCE = action;
    }
}
