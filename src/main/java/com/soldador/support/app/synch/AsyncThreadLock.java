/*
 * Gate that blocks waitForUnlock callers until another thread calls unlock, with one optional
 * Runnable that fires on unlock. All state is guarded by a private monitor, and a new instance
 * starts locked, so waiters block until the first unlock.
 */
package com.soldador.support.app.synch;

public class AsyncThreadLock {

    private final Object synchLock = new Object();

    private boolean isLocked = true;
    private Runnable unlockRun = null;

    public AsyncThreadLock() {
        super();
    }

    public void waitForUnlock() {
        synchronized (synchLock) {
            while (this.isLocked) {
                try {
                    this.synchLock.wait();
                }
                catch (InterruptedException e) { }
            }
        }
    }

    public void unlock() {
        synchronized (synchLock) {
            this.isLocked = false;
            this.popUnlockRun();
            this.synchLock.notifyAll();
        }
    }

    public void lock() {
        synchronized (synchLock) {
            this.isLocked = true;
        }
    }

    private void popUnlockRun() {
        synchronized (synchLock) {
            if (this.unlockRun != null) {
                Runnable runTemp = this.unlockRun;
                this.unlockRun = null;
                runTemp.run();
            }
        }
    }

    public void runUnlocked(final Runnable THE_RUN) {
        synchronized (synchLock) {
            // Only one pending Runnable is kept: a second call before unlock replaces the first,
            // and on a gate that is already unlocked it runs at once.
            this.unlockRun = THE_RUN;
            if (!this.isLocked) {
                this.popUnlockRun();
            }
        }
    }

}
