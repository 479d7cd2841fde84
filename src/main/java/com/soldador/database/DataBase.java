/*
 * Storage contract: init with the supported model classes, clearAll, and a Gson exclusion
 * strategy, plus SynchState codes for pending sync state.
 */
package com.soldador.database;

import com.google.gson.ExclusionStrategy;

public interface DataBase {

    class SynchState {
        public static final String ATTRIBUTE_NAME = "synchState";
        public static int Synched = 1;
        public static int PendingCreate = 2;
        public static int PendingEdit = 3;
        public static int PendingDelete = 4;
    }

    void init(Class[] classes);
    void clearAll();
    ExclusionStrategy gsonExclusionEstrategy();

}
