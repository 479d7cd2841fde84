/*
 * Lets an activity expose its FbLifecycleHandler; FacebookConnector casts its parent activity to
 * this type to reach it.
 */
package com.soldador.facebook;

public interface FbLifecycleHolder {
    FbLifecycleHandler getFbLifecycleHandler();
}
