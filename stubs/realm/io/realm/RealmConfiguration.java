/*
 * Stand-in for Realm's io.realm.RealmConfiguration (the served Realm 10.x has another API and an
 * Android-only native library). The stand-in keeps its data in memory; the folder and name only tell
 * the stores apart.
 */
package io.realm;

import android.content.Context;

import java.io.File;

/**
 * Where a store lives (folder and name), its schema version and what to do when that version grows.
 */
public class RealmConfiguration {

    private static final String DEFAULT_NAME = "default.realm";

    private final File mFolder;
    private final String mName;
    private final long mSchemaVersion;
    private final RealmMigration mMigration;
    private final boolean mDeleteRealmIfMigrationNeeded;

    private RealmConfiguration(Builder builder) {
        mFolder = builder.mFolder;
        mName = builder.mName;
        mSchemaVersion = builder.mSchemaVersion;
        mMigration = builder.mMigration;
        mDeleteRealmIfMigrationNeeded = builder.mDeleteRealmIfMigrationNeeded;
    }

    /**
     * Configurations with the same path share one store.
     */
    String getPath() {
        return new File(mFolder, mName).getAbsolutePath();
    }

    long getSchemaVersion() {
        return mSchemaVersion;
    }

    RealmMigration getMigration() {
        return mMigration;
    }

    boolean shouldDeleteRealmIfMigrationNeeded() {
        return mDeleteRealmIfMigrationNeeded;
    }

    public static class Builder {

        private final File mFolder;
        private String mName = DEFAULT_NAME;
        private long mSchemaVersion = 0;
        private RealmMigration mMigration;
        private boolean mDeleteRealmIfMigrationNeeded;

        /**
         * Stores in the app's files folder.
         */
        public Builder(Context context) {
            this(context.getFilesDir());
        }

        public Builder(File folder) {
            mFolder = folder;
        }

        public Builder name(String name) {
            mName = name;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            mSchemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            mMigration = migration;
            return this;
        }

        /**
         * A store opened with a newer schema version is emptied instead of migrated.
         */
        public Builder deleteRealmIfMigrationNeeded() {
            mDeleteRealmIfMigrationNeeded = true;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
