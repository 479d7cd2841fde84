package com.soldador.lib.happening;

/**
 * A Run from Object to Object.
 */
public interface RunObject extends Run<Object, Object> {
}
