/*
 * Functional interface that a Deed calls with itself when it finishes.
 */
package com.soldador.lib.happening.deed;

/**
 * Called once when a Deed finishes, on success and on failure alike.
 */
public interface DeedCallback<T extends Deed<?, ?>> {
    void callback(T deed);
}
