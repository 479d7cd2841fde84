/*
 * Write side of a deed, with one method for each outcome, each taking the pod secret as its first
 * argument, plus the task ID.
 */
package com.soldador.lib.happening.deed;

/**
 * The completing side of a Deed. Only the holder of the secret (the pod's podSecret()) may
 * complete it.
 */
public interface DeedSetter<D, P> {

    void setSuccess(Object secret, D data);

    void setSuccess(Object secret, D data, P payload);

    void setFailed(Object secret, DeedException exception);

    int getTaskId();
}
