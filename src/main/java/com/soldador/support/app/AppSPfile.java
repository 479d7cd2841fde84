/*
 * Wraps one key in one private SharedPreferences file and gives typed load, save and delete for
 * that key. Every call looks the file up through AppContext, so AppContext.set must have run
 * first. Saves use commit, which writes at once and blocks the caller.
 */
package com.soldador.support.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * <p>Application shared preferences file class.</p>
 */
public class AppSPfile {
    private final String mFileName, mKeyName;

    public AppSPfile(String fileName, String keyName) {
        mFileName = fileName;
        mKeyName = keyName;
    }

    public SharedPreferences getSP() {
        return AppContext.get().getSharedPreferences(mFileName, Context.MODE_PRIVATE);
    }

    public String loadString() {
        return getSP().getString(mKeyName, null);
    }

    public int loadInt() {
        // A missing key reads as -1, so callers cannot tell a stored -1 from no value; a missing
        // string reads as null and a missing boolean as false.
        return getSP().getInt(mKeyName, -1);
    }

    public boolean loadBoolean() {
        return getSP().getBoolean(mKeyName, false);
    }

    public void saveString(String str) {
        SharedPreferences.Editor sPrefEditor = getSP().edit();
        sPrefEditor.putString(mKeyName, str);
        sPrefEditor.commit();
    }

    public void saveInt(int i) {
        SharedPreferences.Editor sPrefEditor = getSP().edit();
        sPrefEditor.putInt(mKeyName, i);
        sPrefEditor.commit();
    }

    public void saveBoolean(boolean b) {
        SharedPreferences.Editor sPrefEditor = getSP().edit();
        sPrefEditor.putBoolean(mKeyName, b);
        sPrefEditor.commit();
    }

    public void delete() {
        SharedPreferences.Editor sPrefEditor = getSP().edit();
        sPrefEditor.remove(mKeyName);
        sPrefEditor.commit();
    }

    public void deleteFileAndAllKeys() {
        // Clears every key in the file, not just this one, including keys written through other
        // AppSPfile objects that use the same file name.
        getSP().edit().clear().commit();
    }
}
