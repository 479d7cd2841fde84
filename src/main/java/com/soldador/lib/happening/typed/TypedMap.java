package com.soldador.lib.happening.typed;

/**
 * A map whose values are read already cast to the type the caller expects.
 */
public interface TypedMap<K, V> {

    /**
     * @return the value of the key, or null when it is absent
     */
    <T> T typed(K key);

    /**
     * @return the value of the key, or defaultValue when it is absent
     */
    <T> T typed(K key, T defaultValue);
}
