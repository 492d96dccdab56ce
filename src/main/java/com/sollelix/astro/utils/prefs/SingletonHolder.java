/*
 * Lazily publishes one instance of T to every caller, using double-checked locking on a volatile
 * field. The object is built by the subclass and handed in through the constructor. The first
 * getInstance() call moves it into the published field and drops the initializer reference.
 */
package com.sollelix.astro.utils.prefs;

import java.util.Objects;

public class SingletonHolder<T> {

    private volatile T instance;

    private T initializer;

    public SingletonHolder(T initializer) {
        this.initializer = initializer;
    }

    public final T getInstance() {
        T current = instance;
        if (current != null) {
            return current;
        }
        // Locking on this holder ensures only one thread performs the handoff.
        synchronized (this) {
            current = instance;
            if (current == null) {
                // Throws if the holder was constructed with null.
                current = Objects.requireNonNull(initializer);
                instance = current;
                // Clears the initializer once published; later calls take the fast path above and
                // never read it again.
                initializer = null;
            }
        }
        return current;
    }
}
