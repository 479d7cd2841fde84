/*
 * Hands one value to other threads. get blocks until the first set; later sets only replace the
 * value. If the waiting thread is interrupted, get returns early with whatever is stored, possibly
 * null.
 */
package com.soldador.support.app.async;

import java.util.concurrent.CountDownLatch;

public class AsyncObject<T> {

    private T mObject;
    
    private CountDownLatch mCountDownLatch = new CountDownLatch(1);
    
    public AsyncObject() {
        super();
    }
    
    public T get() {
        waitUntilSet();
        synchronized (this) {
            return mObject;
        }
    }
    
    public void set(T object) {
        synchronized (this) {
            mObject = object;
        }
        mCountDownLatch.countDown();
    }
    
    private void waitUntilSet() {
        try {
            mCountDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

}
