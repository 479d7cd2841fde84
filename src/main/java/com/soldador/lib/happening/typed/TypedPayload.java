package com.soldador.lib.happening.typed;

/**
 * Marks a task parameter whose task yields a payload of type P.
 */
public interface TypedPayload<P> {
}
