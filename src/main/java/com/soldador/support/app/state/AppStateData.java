/*
 * Immutable record of one state value with its group and key, as stored by AppState.
 */
package com.soldador.support.app.state;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.soldador.support.util.StUtilClass;

public class AppStateData {

    public final int groupId;
    public final String stateKey;
    public final Object stateValue;

    public AppStateData(final int pGroupId, @NonNull final String pStateKey, @NonNull final Object pStateValue) {
        this.groupId = pGroupId;
        this.stateKey = pStateKey;
        this.stateValue = pStateValue;
    }

    @CheckResult
    public boolean valueIs(@NonNull final Class pClass) {
        // False for a null value; otherwise the value's runtime class is compared with
        // StUtilClass.isSame.
        return stateValue == null ? false : StUtilClass.isSame(stateValue.getClass(), pClass);
    }

    @CheckResult
    @Nullable
    public <T, C extends Class> T valueGet(@NonNull final C pClass) {
        // Delegates the typed read to StUtilClass.castSafe.
        return StUtilClass.castSafe(stateValue, pClass);
    }

}
