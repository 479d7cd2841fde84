/*
 * Stores a task's named parameters in a HashMap and reads them back cast to the caller's type;
 * putSlab returns the map itself so puts can be chained.
 */
package com.soldador.lib.happening.typed;

import java.util.HashMap;

/**
 * The parameter map of one pod task.
 */
public class Slab extends HashMap<String, Object> implements TypedMap<String, Object>, TypedPayload<Object> {

    public Slab() {
        super();
    }

    public Slab(int initialCapacity) {
        super(initialCapacity);
    }

    public Slab putSlab(String key, Object value) {
        put(key, value);
        return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T typed(String key) {
        // The cast is erased, so a wrong type fails at the caller's assignment rather than here.
        return (T) get(key);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T typed(String key, T defaultValue) {
        final Object lValue = get(key);
        return lValue == null ? defaultValue : (T) lValue;
    }
}
