/*
 * Performs reads and writes for one model class on a single Realm instance. An operation either
 * owns its Realm and closes it once, on finished or finalisation, or shares one with an owner as a
 * sibling and never closes it. Writes open and commit their own transaction unless the operation
 * is already inside one. That happens when modify is running the caller's block, or when the
 * shared Realm was mid-transaction as the sibling was built. As a result, a block passed to modify
 * can call addOrUpdate or remove without nesting transactions.
 */
package com.soldador.database.realm;

import com.soldador.database.DataBaseQuery;
import com.soldador.database.DataBaseTransaction;
import com.soldador.database.DataOperation;
import com.soldador.support.log.StLog;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RealmOperation<T extends RealmObject> implements DataOperation<T> {

    private final Class<T> mClass;
    private final Realm mRealm;
    private final boolean mOwnRealm;
    /**
     * Controls whether safeBeginTransaction and safeCommitTransaction do anything; true means an
     * enclosing transaction will commit the writes.
     */
    private boolean mWithinTransaction;
    /**
     * Guards close so that finished followed by finalize closes the Realm only once.
     */
    private boolean mClosed = false;

    public RealmOperation(Class<T> cls, Realm realm) {
        this(cls, realm, true);
    }

    public RealmOperation(Class<T> cls, Realm realm, boolean mayClose) {
        super();
        mClass = cls;
        mRealm = realm;
        mOwnRealm = mayClose;
        // A sibling made inside its owner's transaction writes within it rather than opening one.
        mWithinTransaction = realm.isInTransaction();
    }

    Realm getRealm() {
        return mRealm;
    }

    @Override
    public T createObject(int key) {
        try {
            T realmObject = mClass.newInstance();
            Field field = findPrimaryKeyField();
            if (field != null){
                field.setAccessible(true);
                field.set(realmObject, key);
            }
            return realmObject;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    public T createObject(String key) {
        try {
            T realmObject = mClass.newInstance();
            Field field = findPrimaryKeyField();
            if (field != null){
                field.setAccessible(true);
                field.set(realmObject, key);
            }
            return realmObject;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    public T findObject(int id) {
        String pk = findPrimaryKey();
        if (pk != null)
            return (T)findObject(pk, id);
        return null;
    }

    @Override
    public T findObject(String uid) {
        String pk = findPrimaryKey();
        if (pk != null)
            return (T)findObject(pk, uid);
        return null;
    }

    @Override
    public T findObject(String key, int val) {
        return mRealm.where(mClass).equalTo(key, val).findFirst();
    }

    @Override
    public T findObject(String key, String val) {
        return mRealm.where(mClass).equalTo(key, val).findFirst();
    }

    @Override
    public DataBaseQuery<T> startQuery() {
        return new RealmDataBaseQuery<T>(mClass, this, mRealm.where(mClass));
    }

    /**
     * Objects with an existing primary key are overwritten and others inserted. The returned list
     * holds the managed copies, while the input objects stay unmanaged.
     */
    @Override
    public List<T> addOrUpdate(List<T> entities) {
        List<T> rtnList = new ArrayList<T>();
        safeBeginTransaction();
        for (T primaryKeyObj : entities) {
            rtnList.add(mRealm.copyToRealmOrUpdate(primaryKeyObj));
        }
        safeCommitTransaction();
        return rtnList;
    }

    @Override
    public T addOrUpdate(T entity) {
        safeBeginTransaction();
        T rtnEntity = mRealm.copyToRealmOrUpdate(entity);
        safeCommitTransaction();
        return rtnEntity;
    }

    /**
     * Returns how many entities were deleted; invalid ones, such as objects already deleted, are
     * skipped and not counted.
     */
    @Override
    public int remove(List<T> entities) {
        int rtnInt = 0;
        safeBeginTransaction();
        for (T entity : entities) {
            if (entity.isValid()) {
                entity.deleteFromRealm();
                rtnInt++;
            }
        }
        safeCommitTransaction();
        return rtnInt;
    }

    @Override
    public boolean remove(T entity) {
        safeBeginTransaction();
        if (entity.isValid())
            entity.deleteFromRealm();
        safeCommitTransaction();
        return false;
    }

    @Override
    public void modify(DataBaseTransaction<T> transaction) {
        // The flag is set only after beginTransaction succeeds. If execute throws, the transaction
        // is cancelled and the flag is cleared.
        mRealm.beginTransaction();
        mWithinTransaction = true;

        try {
            transaction.execute(this);

            mRealm.commitTransaction();
        } finally {
            mWithinTransaction = false;
            // This is only true here when the commit was not reached, so a throwing block has its
            // writes rolled back while the exception still propagates.
            if (mRealm.isInTransaction())
                mRealm.cancelTransaction();
        }
    }

    @Override
    public boolean isWithinTransaction() {
        return mWithinTransaction;
    }

    @Override
    public void finished() {
        close();
    }

    @Override
    protected void finalize() throws Throwable {
        close();
        super.finalize();
    }

    private String findPrimaryKey() {
        Field pkField = findPrimaryKeyField();
        if (pkField != null)
            return pkField.getName();
        return null;
    }

    private Field findPrimaryKeyField() {
        // Only fields declared directly on mClass are checked, not inherited ones; the first
        // annotated field found is used.
        Field[] fields = mClass.getDeclaredFields();
        for (Field field : fields) {
            if (field.getAnnotation(PrimaryKey.class) != null) {
                return field;
            }
        }
        return null;
    }

    private void safeBeginTransaction() {
        if (!mWithinTransaction)
            mRealm.beginTransaction();
    }

    private void safeCommitTransaction() {
        if (!mWithinTransaction)
            mRealm.commitTransaction();
    }

    private void close() {
        if (!mClosed && mOwnRealm) {
            mClosed = true;
            try {
                mRealm.close();
            } catch (Exception ex) {
                ex.printStackTrace();
                StLog.logException(ex);
            }
        }
    }
}
