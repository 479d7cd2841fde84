/*
 * Keeps local clipboard records in step with the server by filling in the hooks of a synced base
 * store. Remote fetch, create, edit and delete go through SoldadorApi, and stored records become
 * ClipBoardPojo results sorted newest-created first. A refresh of the first page removes local
 * boards the server no longer lists. Deleting a board first drops its clips from the local clip
 * store, and when a board created offline receives its server id, its clips are moved to that id.
 * Clip and clipboard data are linked through static calls and events to ClipDataStore.
 */
package com.soldador.datastore.clips;

import com.soldador.api.SoldadorApi;
import com.soldador.api.model.responses.ClipBoardResponse;
import com.soldador.api.model.responses.ClipBoardsResponse;
import com.soldador.database.DataBase;
import com.soldador.database.DataBaseQuery;
import com.soldador.database.DataBaseTransaction;
import com.soldador.database.DataOperation;
import com.soldador.datastore.DataStoreHlp;
import com.soldador.datastore.SoldadorDataBase;
import com.soldador.datastore.base.SyncedDataBaseStore;
import com.soldador.support.datastore.DataStoreOperation;
import com.soldador.support.datastore.StDataStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"WeakerAccess"})
public class ClipBoardDataStore
		extends SyncedDataBaseStore<ClipBoardOperationParam, ClipBoardPojo, ClipBoardRealm> {

	// Looks the board up through the sibling operation and returns true only for a stored record
	// whose sync state is Synched or PendingEdit; a missing record or any other state gives false.
	public static boolean isClipboardPersisted(
			DataOperation siblingOperation,
			int clipboardId
	) {
		// The primary key is a string, so the int id is converted before lookup, e.g. 42 becomes
		// "42".
		final ClipBoardRealm clipBoardRealm = (ClipBoardRealm) SoldadorDataBase.siblingOperation(
				ClipBoardRealm.class,
				siblingOperation
		)
				.findObject(String.valueOf(clipboardId));

		return clipBoardRealm != null
				&& (clipBoardRealm.getSynchState() == DataBase.SynchState.Synched
				|| clipBoardRealm.getSynchState() == DataBase.SynchState.PendingEdit)
				;
	}

	public ClipBoardDataStore() {
		super(ClipBoardRealm.class, true);
	}

	@Override
	protected void afterSynchronizationLoop() {
		// Refresh the clips once the clipboards have been synchronized.
		StDataStore.eventSend(ClipDataStore.class, new DataStoreOperation<ClipOperationParam>(
				false,
				100,
				new ClipOperationParam()
		));
	}

	@Override
	protected void setupQuery(
			DataBaseQuery<ClipBoardRealm> query,
			ClipBoardOperationParam params
	) {
		// Rows are read highest id first, but sortResult later reorders the pojos by creation
		// time.
		query.sortDesc(ClipBoardRealm.ID_FIELD);
	}

	@Override
	protected ClipBoardPojo createPojo(
			boolean isOffline,
			boolean cancelled,
			ClipBoardOperationParam params,
			ClipBoardRealm clipBoard
	) {
		// When cancelled, preview loading is skipped and an empty list is set instead, so
		// arePreviewClipsReady still reports true rather than leaving the pojo waiting forever.
		final ClipBoardPojo clipBoardPojo = new ClipBoardPojo(
				clipBoard,
				// Only load preview clips if thread was not cancelled AND if params has flag to load.
				!cancelled && params.loadPreviewClips()
		);

		if (cancelled) {
			// We just want to set an empty list
			clipBoardPojo.setEmptyPreviewClips();
		}

		return clipBoardPojo;
	}

	@Override
	protected void sortResult(List<ClipBoardPojo> clipBoardResult) {
		// Relies on ClipBoardPojo.compareTo, which puts the largest createdAt first.
		Collections.sort(clipBoardResult);
	}

	@Override
	protected ClipBoardRealm retrieveDataObject(
			DataOperation<ClipBoardRealm> operation,
			DataStoreOperation<ClipBoardOperationParam> dataStoreOperation
	) {
		// The id parameter is read as an int and turned into the string primary key.
		return operation.findObject(String.valueOf(dataStoreOperation.param.getInt(ClipBoardRealm.ID_FIELD)));
	}

	@Override
	protected List<ClipBoardRealm> refreshAllApiCall(
			DataStoreOperation<ClipBoardOperationParam> dataStoreOperation
	) {
		final ClipBoardsResponse clipBoardsResponse = SoldadorApi.getClipBoards(dataStoreOperation.param.getQueryParams());

		// A failed response check yields null instead of a list.
		if (!DataStoreHlp.checkApiResponse(clipBoardsResponse, dataStoreOperation)) {
			return null;
		}

		return clipBoardsResponse.getClipBoards();
	}

	// Only for page 1 or lower. Each received board adds a notEqualTo condition, so the fetch
	// returns the stored boards whose id matches none of them. For example, if the server returns
	// "3" and "5" and local holds "3", "4" and "5", then "4" is removed and ["4"] returned. An
	// empty API list adds no condition, so every row the incoming query matches is removed. Later
	// pages remove nothing and return null.
	@Override
	protected List<String> cleanupPreviousToStorage(
			DataBaseQuery<ClipBoardRealm> query,
			ClipBoardOperationParam params,
			List<ClipBoardRealm> apiResult
	) {
		// Only do the below stuff if the API returned the first page.
		if (params.getPage() <= 1) {
			// Select clipboards that are not in the received list.
			for(ClipBoardRealm clipBoardRealm : apiResult) {
				query.notEqualTo(ClipBoardRealm.ID_FIELD, clipBoardRealm.getId());
			}

			// Fetch those clipboards, remember their ids and remove them.
			final List<ClipBoardRealm> clipBoardsTBD = query.fetch();

			// Ids are copied out before remove is called, so the returned list does not depend on
			// the removed records.
			final List<String> ids = new ArrayList<>(clipBoardsTBD.size());
			for(ClipBoardRealm clipBoard : clipBoardsTBD) {
				ids.add(clipBoard.getId());
			}

			query.getOperation().remove(clipBoardsTBD);
			return ids;
		}

		return null;
	}

	@Override
	protected ClipBoardRealm refreshObjectApiCall(
			DataStoreOperation<ClipBoardOperationParam> dataStoreOperation
	) {
		final ClipBoardResponse clipBoardResponse = SoldadorApi.getClipBoard(dataStoreOperation.param.getInt(ClipBoardRealm.ID_FIELD));
		if (DataStoreHlp.checkApiResponse(clipBoardResponse, dataStoreOperation)) {
			return clipBoardResponse.getClipBoard();
		}
		return null;
	}

	@Override
	protected ClipBoardRealm createObjectApiCall(
			DataStoreOperation<ClipBoardOperationParam> dataStoreOperation
	) {
		// Sends the parameter JSON, which for a new board holds name, created_at and updated_at
		// from setCreateParameters.
		final ClipBoardResponse clipBoardResponse = SoldadorApi.createClipBoard(dataStoreOperation.param.getAsJson());
		if (DataStoreHlp.checkApiResponse(clipBoardResponse, dataStoreOperation)) {
			return clipBoardResponse.getClipBoard();
		}
		return null;
	}

	@Override
	protected void updateOfflineObject(
			DataOperation<ClipBoardRealm> operation,
			final ClipBoardRealm clipBoard,
			final ClipBoardOperationParam clipBoardOperationParam
	) {
		// Name and updatedAt are always overwritten from the params inside a modify transaction,
		// while createdAt is written at most once.
		operation.modify(new DataBaseTransaction<ClipBoardRealm>() {
			@Override
			public void execute(DataOperation<ClipBoardRealm> operation) {
				clipBoard.setName(clipBoardOperationParam.getString("name"));
				clipBoard.setUpdatedAt(clipBoardOperationParam.getLong("updated_at"));

				// Only set created_at if it has not been set yet (a new board holds -1) and the
				// params carry it.
				if (clipBoard.getCreatedAt() <= 0 && clipBoardOperationParam.contains("created_at")) {
					clipBoard.setCreatedAt(clipBoardOperationParam.getLong("created_at"));
				}
			}
		});
	}

	@Override
	protected ClipBoardRealm modifyObjectApiCall(
			DataStoreOperation<ClipBoardOperationParam> dataStoreOperation
	) {
		final ClipBoardResponse clipBoardResponse = SoldadorApi.updateClipBoard(
				dataStoreOperation.param.getInt(ClipBoardRealm.ID_FIELD),
				dataStoreOperation.param.getAsJson()
		);
		if (DataStoreHlp.checkApiResponse(clipBoardResponse, dataStoreOperation)) {
			return clipBoardResponse.getClipBoard();
		}
		return null;
	}

	@Override
	protected boolean deleteObjectApiCall(
			DataStoreOperation<ClipBoardOperationParam> dataStoreOperation
	) {
		// True only when the delete response passes the check.
		return DataStoreHlp.checkApiResponse(
				SoldadorApi.deleteClipBoard(dataStoreOperation.param.getInt(ClipBoardRealm.ID_FIELD)),
				dataStoreOperation
		);
	}

	@Override
	protected void preDeleteDataObject(
			DataOperation<ClipBoardRealm> operation,
			ClipBoardRealm clipBoard
	) {
		// Clips are removed before the board itself. Integer.valueOf throws NumberFormatException
		// if the stored id is not numeric.
		ClipDataStore.deleteClipsFromRealm(Integer.valueOf(clipBoard.getId()));
	}

	@Override
	protected ClipBoardOperationParam buildCreateParameters(ClipBoardRealm clipBoard) {
		// The created_at and updated_at values come from the clock when this runs, not from the
		// stored record.
		return new ClipBoardOperationParam()
				.setCreateParameters(clipBoard.getName())
				;
	}

	@Override
	protected ClipBoardOperationParam buildModifyParameters(ClipBoardRealm clipBoard) {
		// updated_at is set to the current time, so replaying an edit stamps it anew.
		return new ClipBoardOperationParam()
				.setEditParameters(ClipBoardPojo.convertClipBoardRealmId(clipBoard), clipBoard.getName())
				;
	}

	@Override
	protected ClipBoardOperationParam buildDeleteParameters(ClipBoardRealm clipBoard) {
		return new ClipBoardOperationParam()
				.setId(ClipBoardPojo.convertClipBoardRealmId(clipBoard))
				;
	}

	@Override
	protected void onOfflineObjectSynced(
			DataOperation<ClipBoardRealm> dataOperation,
			int offlineClipBoardId,
			int syncedClipBoardId
	) {
		// Clips attached to the temporary offline id are re-pointed to the id the server assigned.
		ClipDataStore.updateClipsFromOfflineBoard(offlineClipBoardId, syncedClipBoardId);
	}
}
