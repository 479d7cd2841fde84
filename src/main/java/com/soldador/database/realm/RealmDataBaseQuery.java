/*
 * Builds a Realm query fluently for one model class. Each filter call is applied straight to the
 * wrapped RealmQuery, so filters accumulate. Sort requests are only recorded, and become field and
 * direction arrays when fetch runs; getCount ignores them. fetch copies the matches into a plain
 * ArrayList, but those objects still belong to the operation's Realm and become unusable once it
 * closes.
 */
package com.soldador.database.realm;

import android.util.Pair;

import com.soldador.database.DataBaseQuery;
import com.soldador.database.DataOperation;

import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.Sort;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class RealmDataBaseQuery<T extends RealmObject> implements DataBaseQuery<T> {

    private final Class<T> mClass;
    /**
     * Held weakly so a query does not keep its operation alive; getOperation returns null once the
     * operation has been garbage collected.
     */
    private final WeakReference<RealmOperation<T>> mOperationHolder;
    private final RealmQuery<T> mRealmQuery;

    /**
     * Each entry is a field name paired with true for ascending; list order is sort priority,
     * earliest call first.
     */
    private List<Pair<String, Boolean>> mSorting = new ArrayList<>();

    public RealmDataBaseQuery(Class<T> cls, RealmOperation<T> operation, RealmQuery<T> realmQuery) {
        mClass = cls;
        mOperationHolder = new WeakReference<>(operation);
        mRealmQuery = realmQuery;
    }

    @Override
    public DataOperation<T> getOperation() {
        return mOperationHolder.get();
    }

    /**
     * Every filter method mutates the shared RealmQuery and returns this, so conditions accumulate
     * for the life of this object.
     */
    @Override
    public DataBaseQuery<T> equalTo(String field, int value) {
        mRealmQuery.equalTo(field, value);
        return this;
    }

    @Override
    public DataBaseQuery<T> equalTo(String field, long value) {
        mRealmQuery.equalTo(field, value);
        return this;
    }

    @Override
    public DataBaseQuery<T> equalTo(String field, double value) {
        mRealmQuery.equalTo(field, value);
        return this;
    }

    @Override
    public DataBaseQuery<T> equalTo(String field, boolean value) {
        mRealmQuery.equalTo(field, value);
        return this;
    }

    @Override
    public DataBaseQuery<T> equalTo(String field, String value) {
        mRealmQuery.equalTo(field, value);
        return this;
    }

    @Override
    public DataBaseQuery<T> notEqualTo(String field, int value) {
        mRealmQuery.notEqualTo(field, value);
        return this;
    }

    @Override
    public DataBaseQuery<T> notEqualTo(String field, long value) {
        mRealmQuery.notEqualTo(field, value);
        return this;
    }

    @Override
    public DataBaseQuery<T> notEqualTo(String field, double value) {
        mRealmQuery.notEqualTo(field, value);
        return this;
    }

    @Override
    public DataBaseQuery<T> notEqualTo(String field, boolean value) {
        mRealmQuery.notEqualTo(field, value);
        return this;
    }

    @Override
    public DataBaseQuery<T> notEqualTo(String field, String value) {
        mRealmQuery.notEqualTo(field, value);
        return this;
    }

    @Override
    public DataBaseQuery<T> contains(String field, String value) {
        mRealmQuery.contains(field, value);
        return this;
    }

    @Override
    public DataBaseQuery<T> sortAsc(String... fields) {
        // Example: sortAsc("name", "date") then sortDesc("id") records name ascending, date
        // ascending, id descending, with name deciding the order first.
        for (String field : fields)
            mSorting.add(new Pair<String, Boolean>(field, true));
        return this;
    }

    @Override
    public DataBaseQuery<T> sortDesc(String... fields) {
        for (String field : fields)
            mSorting.add(new Pair<String, Boolean>(field, false));
        return this;
    }

    @Override
    public int getCount() {
        // Counts all matches without sorting; a null result counts as zero.
        List<T> list = mRealmQuery.findAll();
        return list != null ? list.size() : 0;
    }

    @Override
    public List<T> fetch() {
        List<T> list = new ArrayList<>();
        if (mSorting.isEmpty())
            list.addAll(mRealmQuery.findAll());
        else {
            String[] sortingFields = new String[mSorting.size()];
            Sort[] sortingDirs = new Sort[mSorting.size()];
            // nextIndex is read before next so that i is the position of the pair about to be
            // returned, which keeps both arrays aligned by index.
            for (ListIterator<Pair<String, Boolean>> it = mSorting.listIterator(); it.hasNext();) {
                int i = it.nextIndex();
                Pair<String, Boolean> sortingItem = it.next();
                sortingFields[i] = sortingItem.first;
                if (sortingItem.second)
                    sortingDirs[i] = Sort.ASCENDING;
                else
                    sortingDirs[i] = Sort.DESCENDING;
            }
            // A single call with parallel arrays sorts by all fields at once, in the recorded
            // priority.
            list.addAll(mRealmQuery.findAllSorted(sortingFields, sortingDirs));
        }
        return list;
    }
}
