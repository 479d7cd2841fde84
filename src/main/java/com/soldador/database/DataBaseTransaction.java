/*
 * Unit of work handed to DataOperation.modify: subclasses implement execute, which receives a
 * DataOperation. Chained setters attach one object, a list or an auxiliary object, and execute can
 * read them back.
 */
package com.soldador.database;

import java.util.List;

public abstract class DataBaseTransaction<T> {

    private T mOneObject;
    private List<T> mListObjects;
    private Object mAbstractObject;

    public abstract void execute(DataOperation<T> dataOperation);

    public T getObject() {
        return mOneObject;
    }

    public DataBaseTransaction<T> setObject(T object) {
        mOneObject = object;
        return this;
    }

    public List<T> getObjects() {
        return mListObjects;
    }

    public DataBaseTransaction<T> setObjects(List<T> objects) {
        mListObjects = objects;
        return this;
    }

    public Object getAuxObject() {
        return mAbstractObject;
    }

    public DataBaseTransaction<T> setAuxObject(Object abstractObject) {
        mAbstractObject = abstractObject;
        return this;
    }

}
