/*
 * Process-wide registry of AppStateData, grouped first by an int group id and then by string key.
 * Every access takes the single lockObj. getStateMap creates a group's map on first touch, so even
 * reads and removals leave an empty group behind. clearStates drops a whole group at once.
 */
package com.soldador.support.app.state;

import android.util.SparseArray;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;

public class AppState {

    private static final String STATE_KEY_PREFIX = "AppState.Key.";
    private static final String STATE_KEY_SEPARATOR = ".";

    private static final Object lockObj = new Object();
    private static final SparseArray<HashMap<String, AppStateData>> groupStateMap = new SparseArray<>(2);

    @NonNull
    public static String getStateKey(@NonNull final Class pClass, @NonNull final String pSuffix) {
        // Keys are namespaced by the class's full name: for AppState and suffix "tab" the key is
        // "AppState.Key.com.soldador.support.app.state.AppState.tab".
        return STATE_KEY_PREFIX + pClass.getName() + STATE_KEY_SEPARATOR + pSuffix;
    }

    // GET
    
    @Nullable
    public static AppStateData getState(final int pStateGroup, @NonNull final String pStateKey) {
        synchronized (lockObj) {
            return getStateMap(pStateGroup).get(pStateKey);
        }
    }
    @CheckResult
    public static boolean isStateValue(final int pStateGroup, @NonNull final String pStateKey, @NonNull final Object pValue) {
        synchronized (lockObj) {
            final AppStateData stateData = getStateMap(pStateGroup).get(pStateKey);
            // False when no entry exists or pValue is null; the match calls pValue.equals on the
            // stored value.
            return stateData != null && pValue != null && pValue.equals(stateData.stateValue);
        }
    }

    // SET

    @NonNull
    public static AppStateData setState(
            final int pStateGroup,
            @NonNull final String pStateKey,
            @NonNull final Object pStateValue) {
        return setState(new AppStateData(pStateGroup, pStateKey, pStateValue));
    }

    @NonNull
    public static AppStateData setState(@NonNull final AppStateData pStateData) {
        synchronized (lockObj) {
            // The group comes from the data object itself, and any entry with the same key in that
            // group is replaced.
            getStateMap(pStateData.groupId).put(pStateData.stateKey, pStateData);
            return pStateData;
        }
    }

    @Nullable
    public static AppStateData removeState(final int pStateGroup, @NonNull final String pStateKey) {
        synchronized (lockObj) {
            final HashMap<String, AppStateData> stateMap = getStateMap(pStateGroup);
            return stateMap.remove(pStateKey);
        }
    }

    // MAP MANAGEMENT

    @NonNull
    private static HashMap<String, AppStateData> getStateMap(final int pStateGroup) {
        // Re-entering lockObj works because Java monitors are reentrant; callers already hold the
        // lock while they change the returned HashMap.
        synchronized (lockObj) {
            HashMap<String, AppStateData> stateMap = groupStateMap.get(pStateGroup);
            if (stateMap == null) {
                stateMap = new HashMap<>(100);
                groupStateMap.put(pStateGroup, stateMap);
            }
            return stateMap;
        }
    }

    public static void clearStates(final int pStateGroup) {
        synchronized (lockObj) {
            // The next access to this group starts over with a new empty map.
            groupStateMap.remove(pStateGroup);
        }
    }

}
