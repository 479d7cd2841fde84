/*
 * Part of the stand-in for Realm (the served Realm 10.x has another API and an Android-only native
 * library); not a Realm class. The in-memory store behind Realm, RealmQuery, RealmResults and
 * RealmObject: one per configuration path, holding the stored objects per model class.
 */
package io.realm;

import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;
import io.realm.exceptions.RealmException;
import io.realm.exceptions.RealmMigrationNeededException;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Objects are kept as they are (the stored object is the one handed out), values are read and
 * written through the model's own fields by reflection. One write transaction at a time: the write
 * lock is held from begin to commit, and the outermost transaction keeps a copy of every value so
 * that closing a Realm without committing puts the store back.
 */
final class RealmStore {

    private static final Map<String, RealmStore> sStores = new HashMap<>();
    private static final Map<Class<?>, List<Field>> sFields = new ConcurrentHashMap<>();

    private final String mPath;
    private final ReentrantLock mWriteLock = new ReentrantLock();
    /**
     * Stored objects per model class, in the order they were added; guarded by this.
     */
    private final Map<Class<?>, List<RealmObject>> mTables = new HashMap<>();
    private long mSchemaVersion;
    private Snapshot mSnapshot;

    private RealmStore(String path, long schemaVersion) {
        mPath = path;
        mSchemaVersion = schemaVersion;
    }

    // ==========================================================================
    // OPEN
    // ==========================================================================

    /**
     * Returns the store of the configuration's path, made on first use. A store opened with a newer
     * schema version is emptied (deleteRealmIfMigrationNeeded), migrated, or refused with
     * RealmMigrationNeededException.
     */
    static RealmStore open(RealmConfiguration configuration) {
        final RealmStore store;
        synchronized (sStores) {
            final RealmStore known = sStores.get(configuration.getPath());
            if (known == null) {
                store = new RealmStore(configuration.getPath(), configuration.getSchemaVersion());
                sStores.put(configuration.getPath(), store);
                return store;
            }
            store = known;
        }
        store.checkSchemaVersion(configuration);
        return store;
    }

    private void checkSchemaVersion(RealmConfiguration configuration) {
        mWriteLock.lock();
        try {
            final long newVersion = configuration.getSchemaVersion();
            if (newVersion == mSchemaVersion) {
                return;
            }
            if (newVersion < mSchemaVersion) {
                throw new IllegalArgumentException("Provided schema version " + newVersion
                        + " is less than last set version " + mSchemaVersion + ".");
            }
            if (configuration.shouldDeleteRealmIfMigrationNeeded()) {
                synchronized (this) {
                    for (List<RealmObject> table : mTables.values()) {
                        markDeleted(table);
                    }
                    mTables.clear();
                }
            } else if (configuration.getMigration() != null) {
                configuration.getMigration().migrate(new DynamicRealm(), mSchemaVersion, newVersion);
            } else {
                throw new RealmMigrationNeededException("Realm at " + mPath + " needs a migration from schema version "
                        + mSchemaVersion + " to " + newVersion + ".");
            }
            mSchemaVersion = newVersion;
        } finally {
            mWriteLock.unlock();
        }
    }

    // ==========================================================================
    // WRITE TRANSACTIONS
    // ==========================================================================

    void beginWrite() {
        mWriteLock.lock();
        if (mWriteLock.getHoldCount() == 1) {
            mSnapshot = takeSnapshot();
        }
    }

    void commitWrite() {
        if (mWriteLock.getHoldCount() == 1) {
            mSnapshot = null;
        }
        mWriteLock.unlock();
    }

    /**
     * Ends the transaction without keeping its changes (only the outermost one restores).
     */
    void cancelWrite() {
        if (mWriteLock.getHoldCount() == 1) {
            restore(mSnapshot);
            mSnapshot = null;
        }
        mWriteLock.unlock();
    }

    private void checkWriting() {
        if (!mWriteLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    // ==========================================================================
    // READ
    // ==========================================================================

    /**
     * A copy of the list of stored objects of the class, in the order they were added.
     */
    @SuppressWarnings("unchecked")
    synchronized <E extends RealmObject> List<E> objects(Class<E> clazz) {
        final List<RealmObject> table = mTables.get(clazz);
        return table == null ? new ArrayList<E>() : new ArrayList<>((List<E>) table);
    }

    // ==========================================================================
    // WRITE
    // ==========================================================================

    /**
     * Stores a copy of an unmanaged object, or copies its values onto the stored object with the same
     * key (the @PrimaryKey field, or else a field named "id"). Linked objects are stored the same
     * way. An object already in this store is returned as it is.
     */
    @SuppressWarnings("unchecked")
    <E extends RealmObject> E copyOrUpdate(E object) {
        checkWriting();
        if (object.mStore == this && !object.mDeleted) {
            return object;
        }
        final Class<? extends RealmObject> clazz = object.getClass();
        final Field key = keyField(clazz);
        RealmObject target = key == null ? null : findByKey(clazz, key, get(key, object));
        final boolean isNew = target == null;
        if (isNew) {
            target = newObject(clazz);
        }
        for (Field field : persistedFields(clazz)) {
            Object value = get(field, object);
            if (value instanceof RealmObject) {
                value = copyOrUpdate((RealmObject) value);
            }
            set(field, target, value);
        }
        if (isNew) {
            add(target);
        }
        return (E) target;
    }

    /**
     * Sets the values the JSON names (keys are Java field names; unknown keys are skipped) on the
     * stored object with the same key, or on a new object.
     */
    <E extends RealmObject> E createOrUpdateFromJson(Class<E> clazz, JSONObject json) {
        checkWriting();
        try {
            final Field key = keyField(clazz);
            RealmObject target = null;
            if (key != null && json.has(key.getName())) {
                target = findByKey(clazz, key, jsonValue(key, json));
            }
            final boolean isNew = target == null;
            if (isNew) {
                target = newObject(clazz);
            }
            final Iterator<String> names = json.keys();
            while (names.hasNext()) {
                final Field field = findField(clazz, names.next());
                if (field != null) {
                    set(field, target, jsonValue(field, json));
                }
            }
            if (isNew) {
                add(target);
            }
            return clazz.cast(target);
        } catch (JSONException e) {
            throw new RealmException("Could not map Json", e);
        }
    }

    void delete(RealmObject object) {
        checkWriting();
        synchronized (this) {
            final List<RealmObject> table = mTables.get(object.getClass());
            if (table != null) {
                for (Iterator<RealmObject> it = table.iterator(); it.hasNext(); ) {
                    if (it.next() == object) {
                        it.remove();
                        break;
                    }
                }
            }
            object.mDeleted = true;
        }
    }

    void deleteAll(Class<? extends RealmObject> clazz) {
        checkWriting();
        synchronized (this) {
            final List<RealmObject> table = mTables.remove(clazz);
            if (table != null) {
                markDeleted(table);
            }
        }
    }

    private synchronized void add(RealmObject object) {
        List<RealmObject> table = mTables.get(object.getClass());
        if (table == null) {
            table = new ArrayList<>();
            mTables.put(object.getClass(), table);
        }
        object.mStore = this;
        object.mDeleted = false;
        table.add(object);
    }

    private synchronized RealmObject findByKey(Class<?> clazz, Field key, Object value) {
        final List<RealmObject> table = mTables.get(clazz);
        if (table != null) {
            for (RealmObject object : table) {
                if (valuesEqual(get(key, object), value)) {
                    return object;
                }
            }
        }
        return null;
    }

    private static void markDeleted(List<RealmObject> objects) {
        for (RealmObject object : objects) {
            object.mDeleted = true;
        }
    }

    // ==========================================================================
    // SNAPSHOT (undo of an uncommitted transaction)
    // ==========================================================================

    private static final class Snapshot {
        final Map<Class<?>, List<RealmObject>> mTables = new HashMap<>();
        final Map<RealmObject, Object[]> mValues = new IdentityHashMap<>();
    }

    private synchronized Snapshot takeSnapshot() {
        final Snapshot snapshot = new Snapshot();
        for (Map.Entry<Class<?>, List<RealmObject>> entry : mTables.entrySet()) {
            snapshot.mTables.put(entry.getKey(), new ArrayList<>(entry.getValue()));
            final List<Field> fields = persistedFields(entry.getKey());
            for (RealmObject object : entry.getValue()) {
                final Object[] values = new Object[fields.size()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = get(fields.get(i), object);
                }
                snapshot.mValues.put(object, values);
            }
        }
        return snapshot;
    }

    private synchronized void restore(Snapshot snapshot) {
        // Objects added since the snapshot are no longer stored.
        for (List<RealmObject> table : mTables.values()) {
            for (RealmObject object : table) {
                if (!snapshot.mValues.containsKey(object)) {
                    object.mDeleted = true;
                }
            }
        }
        mTables.clear();
        for (Map.Entry<Class<?>, List<RealmObject>> entry : snapshot.mTables.entrySet()) {
            mTables.put(entry.getKey(), new ArrayList<>(entry.getValue()));
        }
        for (Map.Entry<RealmObject, Object[]> entry : snapshot.mValues.entrySet()) {
            final RealmObject object = entry.getKey();
            final List<Field> fields = persistedFields(object.getClass());
            for (int i = 0; i < fields.size(); i++) {
                set(fields.get(i), object, entry.getValue()[i]);
            }
            object.mDeleted = false;
        }
    }

    // ==========================================================================
    // FIELDS
    // ==========================================================================

    /**
     * The stored fields of a model class: its own and its superclasses' up to RealmObject, leaving
     * out static and transient ones.
     */
    static List<Field> persistedFields(Class<?> clazz) {
        List<Field> fields = sFields.get(clazz);
        if (fields == null) {
            fields = new ArrayList<>();
            for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    final int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                        continue;
                    }
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
            fields = Collections.unmodifiableList(fields);
            sFields.put(clazz, fields);
        }
        return fields;
    }

    static Field findField(Class<?> clazz, String name) {
        for (Field field : persistedFields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        return null;
    }

    /**
     * Like findField, but an unknown name is refused as Realm refuses it.
     */
    static Field field(Class<?> clazz, String name) {
        final Field field = findField(clazz, name);
        if (field == null) {
            throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + clazz.getSimpleName());
        }
        return field;
    }

    /**
     * The @PrimaryKey field; for a class without one (some of the app's models have none), a field
     * named "id" stands in, so that their copies replace each other by id.
     */
    private static Field keyField(Class<?> clazz) {
        for (Field field : persistedFields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return findField(clazz, "id");
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new RealmException("Could not read field " + field.getName(), e);
        }
    }

    private static void set(Field field, Object object, Object value) {
        if (value == null && field.isAnnotationPresent(Required.class)) {
            throw new IllegalArgumentException("Trying to set non-nullable field '" + field.getName() + "' to null.");
        }
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new RealmException("Could not write field " + field.getName(), e);
        }
    }

    private static RealmObject newObject(Class<?> clazz) {
        try {
            final Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return (RealmObject) constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RealmException("Could not create an object of " + clazz.getName(), e);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private Object jsonValue(Field field, JSONObject json) throws JSONException {
        final String name = field.getName();
        final Class<?> type = field.getType();
        if (json.isNull(name)) {
            if (type.isPrimitive()) {
                throw new IllegalArgumentException("Trying to set non-nullable field '" + name + "' to null.");
            }
            return null;
        }
        if (type == int.class || type == Integer.class) {
            return json.getInt(name);
        }
        if (type == long.class || type == Long.class) {
            return json.getLong(name);
        }
        if (type == double.class || type == Double.class) {
            return json.getDouble(name);
        }
        if (type == boolean.class || type == Boolean.class) {
            return json.getBoolean(name);
        }
        if (type == String.class) {
            return json.getString(name);
        }
        if (RealmObject.class.isAssignableFrom(type)) {
            return createOrUpdateFromJson((Class) type, json.getJSONObject(name));
        }
        throw new IllegalArgumentException("Field '" + name + "' of type " + type.getName() + " cannot be read from Json");
    }

    // ==========================================================================
    // VALUES
    // ==========================================================================

    /**
     * Numbers compare by value whatever their boxed type; anything else by equals.
     */
    static boolean valuesEqual(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Number && b instanceof Number) {
            return compareValues(a, b) == 0;
        }
        return a.equals(b);
    }

    /**
     * Order used by sorting: null first, then numbers, booleans (false first) and strings in their
     * natural order.
     */
    static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            if (isIntegral(a) && isIntegral(b)) {
                return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
            }
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Boolean && b instanceof Boolean) {
            return Boolean.compare((Boolean) a, (Boolean) b);
        }
        if (a instanceof String && b instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        throw new IllegalArgumentException("Values of " + a.getClass().getName() + " cannot be compared");
    }

    private static boolean isIntegral(Object number) {
        return number instanceof Integer || number instanceof Long || number instanceof Short || number instanceof Byte;
    }
}
