/*
 * A single-method interface, so lambdas can serve as listeners and callbacks.
 */
package com.soldador.lib.happening;

/**
 * A function from a parameter P to a result R.
 */
public interface Run<R, P> {
    R r(P param);
}
