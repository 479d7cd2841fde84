/*
 * Wraps an array of Objects passed from a task's background step to its completion callback.
 */
package com.soldador.support.async;

public class ObjectAsyncReturn {
    
    private Object[] objectArray;
    
    public ObjectAsyncReturn(final Object[] OBJ_ARRAY) {
        this.objectArray = OBJ_ARRAY;
    }
    
    public Object[] getObjectArray() {
        return this.objectArray;
    }
    
}
