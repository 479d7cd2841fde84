/*
 * Holds the outcome of one pod task and lets only the pod that owns it set that outcome. Every
 * setter first checks that the caller passed the exact object the pod returns from podSecret. It
 * then completes the deed and broadcasts it through the pod, but only when complete returns true.
 */
package com.soldador.lib.happening.pod;

import com.soldador.lib.happening.deed.Deed;
import com.soldador.lib.happening.deed.DeedException;
import com.soldador.lib.happening.deed.DeedSetter;

/**
 * The Deed of one pod task, which is also the setter its pod completes it through.
 */
public class PodResult<D, P> extends Deed<D, P> implements DeedSetter<D, P> {

    private final HappeningPod<D> mPod;

    public PodResult(HappeningPod<D> pod, int taskId) {
        super(taskId);
        mPod = pod;
    }

    @Override
    public void setSuccess(Object secret, D data) {
        setSuccess(secret, data, null);
    }

    @Override
    public void setSuccess(Object secret, D data, P payload) {
        checkSecret(secret);
        if (complete(data, payload, null)) {
            mPod.podBroadcast(this);
        }
    }

    @Override
    public void setFailed(Object secret, DeedException exception) {
        checkSecret(secret);
        if (complete(null, null, exception)) {
            mPod.podBroadcast(this);
        }
    }

    private void checkSecret(Object secret) {
        // The check compares object identity, so an object that is equal but not the same instance
        // is still rejected.
        if (secret != mPod.podSecret()) {
            throw new IllegalArgumentException("Only the pod may complete its deeds");
        }
    }
}
