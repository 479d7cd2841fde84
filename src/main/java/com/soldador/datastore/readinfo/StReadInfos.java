/*
 * Moves read-progress entries from the old key-value hash store into the ReadInfoRealm database,
 * and pushes locally pending read-info changes to the server. checkOldReadInfoAndFillDatabase and
 * syncPendingReadInfos each open one DataOperation, use it for every query and write, and call
 * finished() after their loop. Both rely on queryObjectRealm to fetch one object by id or issue id
 * while deleting duplicates. Sync hands each server reply to processOneObjectResult, which keeps
 * either the local or the remote copy depending on updatedAt. Migrated rows are marked
 * PendingEdit, which is what later makes syncPendingReadInfos send them.
 */
package com.soldador.datastore.readinfo;

import com.soldador.api.StApi;
import com.soldador.api.SoldadorApi;
import com.soldador.api.model.responses.ReadInfoResponse;
import com.soldador.database.DataBase;
import com.soldador.database.DataBaseQuery;
import com.soldador.database.DataBaseTransaction;
import com.soldador.database.DataOfflineId;
import com.soldador.database.DataOperation;
import com.soldador.datastore.SoldadorDataBase;
import com.soldador.lib.happening.Run;
import com.soldador.reader.dataio.sdcard.SoldadorHashData;
import com.soldador.support.log.StLog;

import io.realm.exceptions.RealmException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Read info helpers: migration of old read info entries from the hash data store
 * and synchronisation of pending local changes.
 */
class StReadInfos {

    //
    // Old hash data store migration
    //
    public static void checkOldReadInfoAndFillDatabase() {

        // Timestamp and bookmark entries land in one map, with keys such as
        // magazine_updated_time42 and magazine_bookmark42.
        final Map<String, String> preferencesMap = SoldadorHashData.getEntriesWithKeyPrefixes("magazine_updated_time",
                "magazine_bookmark");
        // A null or empty map means nothing to migrate, so no database operation is opened and
        // nothing is removed.
        if (preferencesMap != null && !preferencesMap.isEmpty()) {
            final Set<String> allPreferencesKeySet = preferencesMap.keySet();
            // Collects issues whose entries parsed, whether or not a row was written, so entries
            // that fail to parse stay in the old store.
            final Set<String> processedIssueIds = new HashSet<>();
            final DataOperation<ReadInfoRealm> realmOperation = SoldadorDataBase.startOperation(ReadInfoRealm.class);

            // Go through all update time entries from the old data store
            for (final String updatePreferenceKey : allPreferencesKeySet) {
                // Bookmarks are read only through their matching timestamp key, so a bookmark with
                // no timestamp entry is neither migrated nor removed.
                if (updatePreferenceKey.startsWith("magazine_updated_time")) {
                    try {
                        // Stripping the prefix gives the issue id, e.g. magazine_updated_time42
                        // gives 42; a non-numeric rest throws NumberFormatException and skips the
                        // entry.
                        final int issueId = Integer.parseInt(updatePreferenceKey.replace("magazine_updated_time", ""));
                        // Integer division by 1000, e.g. 12345 becomes 12; a null value also ends
                        // in NumberFormatException from parseLong.
                        final long lastReadAt = Long.parseLong(preferencesMap.get(updatePreferenceKey)) / 1000L;
                        final int lastPage;
                        if (preferencesMap.containsKey("magazine_bookmark" + issueId)) {
                            lastPage = Integer.parseInt(preferencesMap.get("magazine_bookmark" + issueId));
                        }
                        else {
                            // With no bookmark the issue is migrated as page 1.
                            lastPage = 1;
                        }
                        // Passing -1 as id makes the lookup match on issueId alone.
                        final ReadInfoRealm currentRealmInfo = queryObjectRealm(realmOperation, -1, issueId);
                        // Only an older row is overwritten; an equal or newer row is left alone,
                        // yet the issue still counts as processed and its old entries are removed.
                        if (currentRealmInfo != null && currentRealmInfo.getLastReadAt() < lastReadAt) {
                            realmOperation.modify(new DataBaseTransaction<ReadInfoRealm>() {
                                @Override
                                public void execute(DataOperation<ReadInfoRealm> operation) {
                                    ReadInfoRealm object = getObject();
                                    object.setLastReadAt(lastReadAt);
                                    object.setUpdatedAt(lastReadAt);
                                    object.setLastPage(lastPage);
                                    // PendingEdit queues the row for syncPendingReadInfos, which
                                    // sends every row not yet Synched.
                                    object.setSynchState(DataBase.SynchState.PendingEdit);
                                }
                            }.setObject(currentRealmInfo));
                        }
                        else if (currentRealmInfo == null) {
                            final ReadInfoRealm newReadInfoRealm = new ReadInfoRealm();
                            // The new row gets a local id from DataOfflineId, not a server id.
                            newReadInfoRealm.setId(DataOfflineId.getNextUniqueId());
                            newReadInfoRealm.setIssueId(issueId);
                            newReadInfoRealm.setLastReadAt(lastReadAt);
                            newReadInfoRealm.setUpdatedAt(lastReadAt);
                            newReadInfoRealm.setLastPage(lastPage);
                            newReadInfoRealm.setSynchState(DataBase.SynchState.PendingEdit);
                            realmOperation.addOrUpdate(newReadInfoRealm);
                        }
                        processedIssueIds.add(String.valueOf(issueId));
                    }
                    catch (NumberFormatException e) {
                        // ignore
                    }
                }
            }
            realmOperation.finished();

            // Remove old read info data from the old data store
            final String[] processedIssueIdsArray = new String[processedIssueIds.size() * 2];
            int i = 0;
            for (final String issueId : processedIssueIds) {
                processedIssueIdsArray[i] = "magazine_updated_time" + issueId;
                processedIssueIdsArray[i + 1] = "magazine_bookmark" + issueId;
                i += 2;
            }
            // Removal runs after finished(), once the loop's database writes are done.
            SoldadorHashData.removeEntrys(processedIssueIdsArray);
        }
    }

    //
    // Data sync
    //
    public static synchronized void syncPendingReadInfos() {
        // Fetch all pending realm objects
        final DataOperation<ReadInfoRealm> realmOperation = SoldadorDataBase.startOperation(ReadInfoRealm.class);
        // Every row not yet Synched is picked up, so a row whose send fails stays in this list on
        // the next call.
        final List<ReadInfoRealm> pendingInfos = realmOperation.startQuery()
                .notEqualTo("synchState", DataBase.SynchState.Synched)
                .fetch();
        for (final ReadInfoRealm nextToSend : pendingInfos) {
            // A PendingDelete row with an id of zero or less, or a row in another state, sends
            // nothing and leaves response null.
            ReadInfoResponse response = null;
            if (nextToSend.getSynchState() == DataBase.SynchState.PendingDelete && nextToSend.getId() > 0) {
                response = SoldadorApi.hideReadInfo(nextToSend.getId(), nextToSend.getUpdatedAt());
                StLog.log(ReadInfoDataStore.class, "Pending hide processed: " + nextToSend.getIssueId());
            }
            else if (nextToSend.getSynchState() == DataBase.SynchState.PendingEdit) {
                // The edit is identified by issue id, not by the row's own id, and carries last
                // page and lastReadAt as JSON.
                response = SoldadorApi.sendReadInfo(new ReadInfoOperationParam()
                        .setIssueId(nextToSend.getIssueId())
                        .setLastPage(nextToSend.getLastPage(), false)
                        .setUpdateTime(nextToSend.getLastReadAt())
                        .getAsJson());
                StLog.log(ReadInfoDataStore.class, "Pending edit processed: " + nextToSend.getIssueId());
            }
            // Only a reply that StApi.callSuccessful accepts is merged back, with no response
            // handler; otherwise the row keeps its pending state.
            if (StApi.callSuccessful(response)) {
                processOneObjectResult(realmOperation, response.getReadInfo(), nextToSend, null);
            }
        }
        realmOperation.finished();
    }

    //
    // Common single object data store operations
    //
    public static ReadInfoRealm queryObjectRealm(DataOperation<ReadInfoRealm> operation, int id, int issueId) {
        // Query for existing one
        final DataBaseQuery<ReadInfoRealm> q = operation.startQuery();
        // id takes precedence over issueId; when both are -1, no condition is added to the query.
        if (id != -1) {
            q.equalTo("id", id);
        }
        else if (issueId != -1) {
            q.equalTo("issueId", issueId);
        }
        final List<ReadInfoRealm> results = q.fetch();
        // Remove all duplicates (should not be possible)
        final int resultSize = results.size();
        final ReadInfoRealm localObject;
        if (resultSize > 1) {
            ReadInfoRealm foundOne = null;
            final List<ReadInfoRealm> redundantObjects = new ArrayList<>();
            for (final ReadInfoRealm duplicate : results) {
                // The first object with a positive id is kept and every other one is deleted, e.g.
                // ids -3, 5, 8 keep 5 and delete -3 and 8.
                if (foundOne == null && duplicate.getId() > 0) {
                    // Found one normal remote object (that has remote id)
                    foundOne = duplicate;
                }
                else {
                    // Collect the rest as redundant objects
                    redundantObjects.add(duplicate);
                }
            }
            // Keep one offline object if no remote object is present
            // Probably should not be possible
            if (foundOne == null && !redundantObjects.isEmpty()) {
                StLog.log(ReadInfoDataStore.class, "Query: found duplicated offline objects, weird!");
                StLog.logException(new IllegalStateException("Query: found duplicated offline objects, weird!"));
                // With no positive id, the first offline object is kept, e.g. ids -3, -4 keep -3
                // and delete -4.
                foundOne = redundantObjects.remove(0);
            }
            operation.remove(redundantObjects);
            localObject = foundOne;
        }
        // Use the only one we have
        else if (!results.isEmpty()) {
            localObject = results.get(0);
        }
        // No result
        else {
            localObject = null;
        }
        return localObject;
    }

    //
    // Single realm object processing result
    //
    public static ReadInfoPojo processOneObjectResult(DataOperation<ReadInfoRealm> operation, ReadInfoRealm rawReadInfo, ReadInfoRealm localObject, Run<Void, ReadInfoPojo> responseHandler) {
        ReadInfoPojo readInfoPojo;
        // With no server object, the local object is wrapped as it is, with no database write.
        if (rawReadInfo == null) {
            readInfoPojo = new ReadInfoPojo(localObject);
        }
        else {
            boolean addOrUpdateObject = false;
            if (localObject == null) {
                addOrUpdateObject = true;
            }
            else if (localObject.getId() <= 0) {
                // A local object with no positive id takes over the server id; if that write
                // throws RealmException, addOrUpdateObject stays true and the server object
                // replaces it below.
                addOrUpdateObject = true;
                try {
                    // Local object has no remote id yet, take over the remote id instead of replacing the whole object
                    operation.modify(new DataBaseTransaction<ReadInfoRealm>() {
                        @Override
                        public void execute(DataOperation<ReadInfoRealm> operation) {
                            ReadInfoRealm object = getObject();
                            object.setId(rawReadInfo.getId());
                        }
                    }.setObject(localObject));
                    StLog.log(ReadInfoDataStore.class, "Set remote id of the local object: " + localObject.getIssueId());
                    addOrUpdateObject = false;
                } catch (RealmException e) {
                    // ignore
                }
            }
            // Check if we shall really update object
            //      Remote object should be only used if its updated at value is newer than our local object
            //      If their updated times are equal, use our local object and set it synched
            if (!addOrUpdateObject && localObject.getUpdatedAt() >= rawReadInfo.getUpdatedAt()) {
                // The local object wins when its updatedAt is equal or newer, e.g. 200 or 150
                // against a remote 150; the addOrUpdateObject check also guarantees localObject is
                // non-null here.
                if (localObject.getSynchState() != DataBase.SynchState.Synched) {
                    operation.modify(new DataBaseTransaction<ReadInfoRealm>() {
                        @Override
                        public void execute(DataOperation<ReadInfoRealm> operation) {
                            getObject().setSynchState(DataBase.SynchState.Synched);
                        }
                    }.setObject(localObject));
                }
                readInfoPojo = new ReadInfoPojo(localObject);
                StLog.log(ReadInfoDataStore.class, "Local object equal or newer than remote: " + localObject.getIssueId());
            }
            // Update object
            else {
                // Set synched, since it comes straight from the server
                rawReadInfo.setSynchState(DataBase.SynchState.Synched);
                // The server object replaces the local one, e.g. local 100 against remote 150, or
                // when no local object existed; the object returned by addOrUpdate is the one
                // wrapped.
                final ReadInfoRealm local_updated = operation.addOrUpdate(rawReadInfo);
                readInfoPojo = new ReadInfoPojo(local_updated);
                StLog.log(ReadInfoDataStore.class, "Updated object: " + local_updated.getIssueId());
                // The handler runs only on this replacement path, never when the local object is
                // kept or no server object came.
                if (responseHandler != null) {
                    responseHandler.r(readInfoPojo);
                }
            }
        }
        return readInfoPojo;
    }

}
