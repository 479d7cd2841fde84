/*
 * Holds one Object reference behind a private monitor, so a value set on one thread is seen by
 * readers on other threads.
 */
package com.soldador.support.app.synch;

public class SynchObject {
    private final Object lockObject = new Object();
    private Object valueObject;

    public Object getValueObject() {
        synchronized (this.lockObject) {
            return this.valueObject;
        }
    }

    public void setValueObject(Object VALUE_OBJECT) {
        synchronized (this.lockObject) {
            this.valueObject = VALUE_OBJECT;
        }
    }
}
