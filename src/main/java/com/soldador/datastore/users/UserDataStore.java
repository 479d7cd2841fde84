/*
 * Serves user records to callers through the DataStore event system. It looks records up in the
 * local Realm database, or fetches them from the API and saves them. dsOperation picks a handler
 * by mode: query (1), modify (3), refresh (6) and query-or-request (10). Lookups try
 * LocalUserRealm first, then UserRealm. API results go in full to LocalUserRealm and in part to
 * UserRealm, then return as UserPojo after a data-change event. The static helpers build requests
 * for the logged-in user, whose id is the token uid parsed as an int.
 */
package com.soldador.datastore.users;

import android.os.Handler;
import android.text.TextUtils;

import com.soldador.api.SoldadorApi;
import com.soldador.api.model.responses.UserResponse;
import com.soldador.biz.SoldadorBiz;
import com.soldador.biz.profile.BizProfile;
import com.soldador.database.DataBaseTransaction;
import com.soldador.database.DataOperation;
import com.soldador.datastore.DataStoreHlp;
import com.soldador.datastore.SoldadorDataBase;
import com.soldador.global.stpo.Ton;
import com.soldador.support.datastore.DataStore;
import com.soldador.support.datastore.DataStoreOperation;
import com.soldador.support.datastore.IDataStoreCallback;
import com.soldador.support.datastore.StDataStore;

import java.util.ArrayList;
import java.util.List;

public class UserDataStore extends DataStore<UserOperationParam, UserPojo> {

    /*
     * Constants - Modes specific to this class
     */
    public static final int QUERY_OR_REQUEST = 10;

    /*
     * Convenience methods
     */
    public static UserPojo getLocalUser() {
        // Mode 1 (doQuery) reads only the database, and with no callback given eventSend hands the
        // result list back here. The token uid must parse as an int, or parseInt throws
        // NumberFormatException.
        List localUsersPojo = StDataStore.eventSend(UserDataStore.class, new DataStoreOperation<>(false, 1, new UserOperationParam().setId(Integer.parseInt(Ton.get().getTokenUid().getUid()))));
        // The list is raw, so its first element is cast to UserPojo; a null or empty list gives
        // null.
        return localUsersPojo == null || localUsersPojo.isEmpty() ? null : (UserPojo) localUsersPojo.get(0);
    }

    /**
     * When nobody is logged in this sends nothing and returns false, and dataStoreCallback is not
     * called. Otherwise it queues mode 6, whose doRefresh asks the API for the user and stores the
     * answer.
     */
    public static boolean refreshLocalUserAsync(IDataStoreCallback<UserOperationParam, UserPojo> dataStoreCallback, Handler handlerToUse) {
        boolean isLoggedIn = Ton.get().isLoggedIn();
        if (isLoggedIn) {
            StDataStore.eventSend(UserDataStore.class, new DataStoreOperation<>(true, 6, new UserOperationParam().setId(Integer.parseInt(Ton.get().getTokenUid().getUid()))), dataStoreCallback, handlerToUse);
        }
        return isLoggedIn;
    }

    /**
     * Builds a partial update in which each argument is added only when given. A null categoryIds,
     * an empty userName, a null gender or a birthYear of 0 or less leaves that field out, while an
     * empty list still goes as an empty array. Example: (null, "abc", Female, 0) puts id, name and
     * gender 2.
     */
    public static boolean modifyLocalUserAsync(List<Integer> categoryIds, String userName, UserPojo.Gender gender, int birthYear, IDataStoreCallback<UserOperationParam, UserPojo> dataStoreCallback, Handler handlerToUse) {
        boolean isLoggedIn = Ton.get().isLoggedIn();
        if (isLoggedIn) {
            UserOperationParam userOperationParam = new UserOperationParam().setId(Integer.parseInt(Ton.get().getTokenUid().getUid()));
            if (categoryIds != null) {
                userOperationParam.setCategoryIds(categoryIds);
            }
            if (!TextUtils.isEmpty( userName)) {
                userOperationParam.setName(userName);
            }
            if (gender != null) {
                userOperationParam.setGender(gender);
            }
            if (birthYear > 0) {
                userOperationParam.setBirthYear(birthYear);
            }
            // Mode 3 runs doModify, which sends param.getAsJson() to modifyUser and stores the
            // reply.
            StDataStore.eventSend(UserDataStore.class, new DataStoreOperation<>(true, 3, userOperationParam), dataStoreCallback, handlerToUse);
        }
        return isLoggedIn;
    }

    /**
     * Ensures a UserRealm row exists for the logged-in user within the caller's database
     * operation, creating one named after the active profile if missing. The caller keeps its
     * dataBaseOperation; only the sibling opened here is finished.
     */
    public static UserRealm getOrCreateLocalUser(final DataOperation dataBaseOperation) {
        final int localUserId = Integer.parseInt(Ton.get().getTokenUid().getUid());

        DataOperation userOperation = SoldadorDataBase.siblingOperation(UserRealm.class, dataBaseOperation);
        UserRealm localUser = (UserRealm) userOperation.findObject(localUserId);
        if (localUser == null) {
            // A new row gets only its id and, when a profile is active, that profile's name.
            localUser = (UserRealm) userOperation.createObject(localUserId);
            BizProfile localProfile = SoldadorBiz.getProfileHandler().getActiveProfile();
            if (localProfile != null) {
                localUser.setName(localProfile.getProfileName());
            }
            if (userOperation.isWithinTransaction()) {
                // -transaction started by calling process, dont start a new one
                userOperation.addOrUpdate(localUser);
            } else {
                // The anonymous transaction needs an effectively final reference, hence this copy.
                final UserRealm finalLocalUser = localUser;
                userOperation.modify(new DataBaseTransaction<UserRealm>() {
                    @Override
                    public void execute(DataOperation<UserRealm> userOperation) {
                        userOperation.addOrUpdate(finalLocalUser);
                    }
                });
            }
        }
        // Runs whether the row was found or created, closing the sibling before the row is
        // returned.
        userOperation.finished();
        return localUser;
    }

    /*
     * DataStore methods
     */
    @Override
    public List<UserPojo> dsOperation(DataStoreOperation<UserOperationParam> dsOperation) {
        // Modes 2 and 5 fail with UnsupportedOperationException; any other unlisted mode falls
        // through to null without marking success or failure.
        switch (dsOperation.mode) {
            case 1:
                return doQuery(dsOperation);

            case 2:
                return unimplementedMethod(dsOperation);

            case 3:
                return doModify(dsOperation);

            case 5:
                return unimplementedMethod(dsOperation);

            case 6:
                return doRefresh(dsOperation);

            case UserDataStore.QUERY_OR_REQUEST:
                return doQueryOrRequest(dsOperation);

            default:
                break;
        }
        return null;
    }

    /**
     * Cache first: returns the stored user when found, otherwise fetches it from the API. Example:
     * id 42 absent from both tables gives an empty list, so doRefreshObject(42) runs and its
     * stored result is returned.
     */
    private List<UserPojo> doQueryOrRequest(DataStoreOperation<UserOperationParam> dsOperation) {
        if (dsOperation.param.contains(UserOperationParam.ParamKeys.ID)) {
            List<UserPojo> userPojos = doQueryObject(dsOperation, dsOperation.param.getInt(UserOperationParam.ParamKeys.ID));

            // doQueryObject always returns a list, so isEmpty never meets null here.
            if (userPojos.isEmpty()) {
                return doRefreshObject(dsOperation, dsOperation.param.getInt(UserOperationParam.ParamKeys.ID));
            }

            return userPojos;
        }
        // Without an id, this mode and the other id-based modes report the operation as
        // unimplemented.
        return unimplementedMethod(dsOperation);
    }

    private List<UserPojo> doQuery(DataStoreOperation<UserOperationParam> dsOperation) {
        if (dsOperation.param.contains(UserOperationParam.ParamKeys.ID)) {
            return doQueryObject(dsOperation, dsOperation.param.getInt(UserOperationParam.ParamKeys.ID));
        }
        return unimplementedMethod(dsOperation);
    }

    private List<UserPojo> doQueryObject(DataStoreOperation<UserOperationParam> dsOperation, int userId) {
        List<UserPojo> userPojos = new ArrayList<>(1);
        // An empty result still counts as success, since not finding the user is not treated as an
        // error.
        dsOperation.setSuccess(true);

        // -Try local user first
        DataOperation localUserOperation = SoldadorDataBase.startOperation(LocalUserRealm.class);
        // LocalUserRealm is checked first because it carries categories, gender and birth year; a
        // UserRealm hit yields a UserPojo without those.
        LocalUserRealm localUser = (LocalUserRealm)localUserOperation.findObject(userId);
        if (localUser != null) {
            userPojos.add(new UserPojo(localUser));
        } else {
            // -Try Non-local User
            DataOperation userOperation = SoldadorDataBase.siblingOperation(UserRealm.class, localUserOperation);
            UserRealm user = (UserRealm)userOperation.findObject(userId);
            if (user != null) {
                userPojos.add(new UserPojo(user));
            }
            userOperation.finished();
        }
        // The sibling has already been finished when needed, so the operation it came from is
        // finished last.
        localUserOperation.finished();

        return userPojos;
    }

    private List<UserPojo> doRefresh(final DataStoreOperation<UserOperationParam> dsOperation) {
        if (dsOperation.param.contains(UserOperationParam.ParamKeys.ID)) {
            return doRefreshObject(dsOperation, dsOperation.param.getInt(UserOperationParam.ParamKeys.ID));
        }
        return unimplementedMethod(dsOperation);
    }

    private List<UserPojo> doRefreshObject(final DataStoreOperation<UserOperationParam> dsOperation, int userId) {
        // -Perform a request
        UserResponse userResponse = SoldadorApi.getUser(userId);
        // When the response check fails this returns null and leaves the database untouched.
        if (!DataStoreHlp.checkApiResponse(userResponse, dsOperation)) {
            return null;
        }

        // -Process received data and store to DB
        return processOneObjectResult(userResponse, dsOperation);
    }

    private List<UserPojo> doModify(DataStoreOperation<UserOperationParam> dsOperation) {
        int operationId = dsOperation.param.getId();
        // getId() gives -1 when no id was put, and that is the only case rejected here.
        if (operationId == -1) {
            dsOperation.setException(new IllegalArgumentException("missing id"));
            dsOperation.setSuccess(false);
            return null;
        }

        // -Do Request
        UserResponse userResponse = SoldadorApi.modifyUser(operationId, dsOperation.param.getAsJson());
        if (!DataStoreHlp.checkApiResponse(userResponse, dsOperation)) {
            return null;
        }

        // -Process received data and store to DB
        return processOneObjectResult(userResponse, dsOperation);
    }

    /*
     * Result processing
     */
    private List<UserPojo> processOneObjectResult(UserResponse httpResponse, DataStoreOperation<UserOperationParam> dsOperation) {

        // -Validate Incoming Data
        final LocalUserRealm rawUser = httpResponse.getUserRealm();
        if (!DataStoreHlp.validateData()) {
            return null;
        }

        // -Save LocalUser no matter what
        DataOperation localUserOperation = SoldadorDataBase.startOperation(LocalUserRealm.class);
        // The full record, with categories, gender and birth year, goes to LocalUserRealm under
        // its id.
        localUserOperation.addOrUpdate(rawUser);

        // -Save rest in UserRealm
        DataOperation userOperation = SoldadorDataBase.siblingOperation(UserRealm.class, localUserOperation);
        // UserRealm receives only name, thumbnail and the two timestamps; its categoryIds column
        // is not written here.
        userOperation.modify(new DataBaseTransaction<UserRealm>() {
            @Override
            public void execute(DataOperation<UserRealm> userOperation) {
                UserRealm realmObject = userOperation.findObject(rawUser.getId());
                if (realmObject == null) {
                    // A missing row is first created with the response id and added, then the
                    // fields are copied onto it.
                    realmObject = userOperation.addOrUpdate(userOperation.createObject(rawUser.getId()));
                }
                realmObject.setName(rawUser.getName());
                realmObject.setThumbnail(rawUser.getThumbnail());
                realmObject.setCreatedAt(rawUser.getCreatedAt());
                realmObject.setUpdatedAt(rawUser.getUpdatedAt());
            }
        });
        userOperation.finished();

        // -Return results
        UserPojo user = new UserPojo(rawUser);
        // Listeners hear of the change before the list is returned; the second argument is null.
        sendDataChangeEvent(user, null);
        List<UserPojo> userPojos = new ArrayList<>(1);
        userPojos.add(user);
        // The outer operation is finished after its sibling.
        localUserOperation.finished();
        return userPojos;
    }

    /*
     * Internal methods
     */
    private List<UserPojo> unimplementedMethod(DataStoreOperation<UserOperationParam> dsOperation) {
        // Marks failure and records the mode number, e.g. mode 2 gives "Unimplemented
        // UserDataStore operation: 2".
        dsOperation.setSuccess(false);
        dsOperation.setException(new UnsupportedOperationException("Unimplemented UserDataStore operation: " + dsOperation.mode));
        return null;
    }

}
