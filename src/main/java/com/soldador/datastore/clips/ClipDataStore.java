/*
 * Keeps clips in the local database in step with the Soldador API by supplying the clip-specific
 * hooks of SyncedDataBaseStore. These hooks cover query setup, the API calls for list, single
 * fetch, create, update and delete, and turning stored ClipRealm rows into ClipPojo results.
 * Offline edits go through updateOfflineObject, which can cache a cropped bitmap as a local PNG
 * and point the clip's image fields at it. The build*Parameters methods turn a stored clip back
 * into a ClipOperationParam. Static helpers let board code count clips, delete them, or move them
 * to another board id, and extra modes are routed through customOperation.
 */
package com.soldador.datastore.clips;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.soldador.api.SoldadorApi;
import com.soldador.api.model.responses.ClipResponse;
import com.soldador.api.model.responses.ClipsResponse;
import com.soldador.database.DataBase;
import com.soldador.database.DataBaseQuery;
import com.soldador.database.DataBaseTransaction;
import com.soldador.database.DataOperation;
import com.soldador.datastore.DataStoreHlp;
import com.soldador.datastore.SoldadorDataBase;
import com.soldador.datastore.base.SyncedDataBaseStore;
import com.soldador.datastore.users.UserDataStore;
import com.soldador.support.app.AppContext;
import com.soldador.support.datastore.DataStoreOperation;
import com.soldador.support.log.StLog;
import com.soldador.support.sdcard.StInternalStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ClipDataStore extends SyncedDataBaseStore<ClipOperationParam, ClipPojo, ClipRealm> {
	
	/**
	 * Custom mode codes checked by customOperation; any other mode falls through to the base
	 * class.
	 */
	static final int TRIGGER_SYNCHRONIZATION = 100;
	public static final int SHARE_MAIL = 20;

	/**
	 * Counts every stored clip across all boards, opening and finishing its own operation.
	 */
	public static int cachedClipsCount() {
		int cachedClips = 0;
		DataOperation<ClipRealm> dataOperation = SoldadorDataBase.startOperation(ClipRealm.class);
		cachedClips = dataOperation.startQuery().getCount();
		dataOperation.finished();
		return cachedClips;
	}
	
	/**
	 * Removes every stored clip whose boardId matches; an id with no clips removes nothing.
	 */
	static void deleteClipsFromRealm(final int boardId) {
		StLog.log(ClipDataStore.class, "deleteClipsFromRealm boardId: " + boardId);
		DataOperation<ClipRealm> dataOperation = SoldadorDataBase.startOperation(ClipRealm.class);
		List<ClipRealm> clips = dataOperation.startQuery()
				.equalTo("boardId", boardId)
				.fetch();
		dataOperation.remove(clips);
		dataOperation.finished();
	}

	/**
	 * The setter calls happen inside modify's transaction on objects fetched through the
	 * transaction's own operation; when no clip matches, nothing changes.
	 */
	static void updateClipsFromOfflineBoard(final int originalId, final int synchedId) {
		StLog.log(ClipDataStore.class, "updateClipsFromOfflineBoard from " + originalId + " to " + synchedId);
		DataOperation<ClipRealm> dataOperation = SoldadorDataBase.startOperation(ClipRealm.class);
		// Move the clips of the offline board to the board id it got once synced
		dataOperation.modify(new DataBaseTransaction<ClipRealm>() {
			@Override
			public void execute(DataOperation<ClipRealm> transactionOperation) {
				List<ClipRealm> clips = transactionOperation.startQuery()
						.equalTo("boardId", originalId)
						.fetch();
				for (int i = 0; i < clips.size(); i++) {
					clips.get(i).setBoardId(synchedId);
				}
			}
		});
		dataOperation.finished();
	}

	/**
	 * A clip is synced only when ClipBoardDataStore reports its board as persisted.
	 */
	@Override
	protected boolean shouldSyncObject(DataOperation<ClipRealm> operation, ClipRealm theObject) {
		return ClipBoardDataStore.isClipboardPersisted(operation, theObject.getBoardId());
	}

	@Override
	protected void onOfflineObjectSynced(DataOperation<ClipRealm> operation, int offlineId, int onlineId) {
	}


	// ***** CONSTRUCTORS *****
	
	public ClipDataStore() {
		super(ClipRealm.class, false);
	}

	// ***** CUSTOM CALL *****

	@Override
	protected List<ClipPojo> customOperation(DataStoreOperation<ClipOperationParam> storeOperation) {
		// TRIGGER_SYNCHRONIZATION runs checkPendingData and SHARE_MAIL sends the share request;
		// both return null and report their outcome through storeOperation.
		switch (storeOperation.mode) {
			case TRIGGER_SYNCHRONIZATION:
				checkPendingData();
				return null;

			case SHARE_MAIL:
				return doShareMail(storeOperation);
		}
		return super.customOperation(storeOperation);
	}

	/**
	 * Fails the operation with an IllegalArgumentException when no id is set. Otherwise it posts
	 * the whole parameter map as JSON for that clip, including the emails and message from
	 * setEmailsToShare and setComment, and checkApiResponse records success or error on
	 * storeOperation.
	 */
	private List<ClipPojo> doShareMail(DataStoreOperation<ClipOperationParam> storeOperation) {
		if (!storeOperation.param.contains("id")) {
			storeOperation.setSuccess(false);
			storeOperation.setException(new IllegalArgumentException("Clip Share mail missing id"));
		} else {
			DataStoreHlp.checkApiResponse(SoldadorApi.shareClip(
					storeOperation.param.getInt("id"),
					storeOperation.param.getAsJson()
			), storeOperation);
		}
		
		return null;
	}

	// ***** QUERY *****
	@Override
	protected void setupQuery(DataBaseQuery<ClipRealm> query, ClipOperationParam operationParams) {
		// The board filter is optional; without clip_board_id every stored clip matches.
		if (operationParams.contains("clip_board_id"))
			query.equalTo("boardId", operationParams.getInt("clip_board_id"));
		// Rows come back by id descending, but sortResult later re-sorts the pojos by createdAt
		// descending through ClipPojo.compareTo.
		query.sortDesc("id");
	}
	
	@Override
	protected ClipPojo createPojo(boolean keepReference, boolean autoUpdate, ClipOperationParam param, ClipRealm dataObject) {
		return new ClipPojo(dataObject);
	}
	
	@Override
	protected void sortResult(List<ClipPojo> result) {
		Collections.sort(result);
	}

	// ***** GET SINGLE OBJECT *****
	
	@Override
	protected ClipRealm retrieveDataObject(DataOperation<ClipRealm> dataOperation, DataStoreOperation<ClipOperationParam> storeOperation) {
		// Stored ids are strings, so the int id from the parameters is converted before the
		// lookup.
		return dataOperation.findObject(String.valueOf(storeOperation.param.getInt("id")));
	}
	
	// ***** REFRESH ALL *****
	
	@Override
	protected List<ClipRealm> refreshAllApiCall(DataStoreOperation<ClipOperationParam> storeOperation) {
		ClipsResponse response = SoldadorApi.getClips(storeOperation.param.getQueryParams());
		// On a failed response checkApiResponse has already recorded the failure on
		// storeOperation, and null is returned.
		if (!DataStoreHlp.checkApiResponse(response, storeOperation)) return null;
		return response.getClips();
	}
	
	@Override
	protected List<String> cleanupPreviousToStorage(DataBaseQuery<ClipRealm> query, ClipOperationParam operationParams, List<ClipRealm> dataObjects) {
		// Only the first page (page 1 or below) prunes; later pages return null and leave stored
		// clips alone.
		if (operationParams.getPage() <= 1) {
			// First page: remove the stored clips that are not in the response
			if (operationParams.contains("clip_board_id"))
				query.equalTo("boardId", operationParams.getInt("clip_board_id"));
			// Each clip in the fresh response adds a notEqualTo, so the query keeps only stored
			// clips absent from it. Example: the response has ids 5 and 7 for board 3 and the
			// store holds 5, 6 and 7, so clip 6 is removed and ["6"] is returned. An empty
			// response adds no exclusions and removes every clip of the board, or every clip when
			// there is no board filter.
			for (ClipRealm dbClip : dataObjects) {
				query.notEqualTo("id", dbClip.getId());
			}
			List<ClipRealm> toDeletes = query.fetch();
			List<String> toDeleteClipIds = new ArrayList<>(toDeletes.size());
			for (ClipRealm clipRealm : toDeletes) {
				toDeleteClipIds.add(clipRealm.getId());
			}
			// The ids are collected before this step because the rows are removed here.
			query.getOperation().remove(toDeletes);
			return toDeleteClipIds;
		}
		return null;
	}
	
	// ***** REFRESH OBJECT *****
	
	@Override
	protected ClipRealm refreshObjectApiCall(DataStoreOperation<ClipOperationParam> storeOperation) {
		ClipResponse response = SoldadorApi.getClip(storeOperation.param.getInt("id"));
		if (!DataStoreHlp.checkApiResponse(response, storeOperation)) return null;
		return response.getClip();
	}

	// ***** MODIFY OBJECT *****
	
	@Override
	protected ClipRealm createObjectApiCall(DataStoreOperation<ClipOperationParam> storeOperation) {
		ClipResponse response = SoldadorApi.createClip(storeOperation.param.getAsJson());
		if (!DataStoreHlp.checkApiResponse(response, storeOperation)) return null;
		return response.getClip();
	}

	@Override
	protected void updateOfflineObject(final DataOperation<ClipRealm> dataOperation, final ClipRealm theObject, final ClipOperationParam operationParams) {
		// Copies the parameters onto the clip and attaches the local user within one transaction.
		dataOperation.modify(new DataBaseTransaction<ClipRealm>() {
			@Override
			public void execute(DataOperation<ClipRealm> transactionOperation) {
				operationParams.updateClipRealm(theObject);
				theObject.setUser(UserDataStore.getOrCreateLocalUser(transactionOperation));
				Bitmap clippedBitmap = operationParams.getClippedBitmap();
				// A cropped bitmap is cached only when it is present and not recycled, and the
				// clip has no thumb, medium or hq image yet, so an existing image is never
				// replaced.
				if (clippedBitmap != null && !clippedBitmap.isRecycled()
						&& TextUtils.isEmpty(theObject.getThumbImage())
						&& TextUtils.isEmpty(theObject.getMediumImage())
						&& TextUtils.isEmpty(theObject.getHqImage())) {
					try {
						// The file name is keyed by the clip id, the same key
						// removeCachedClipBitmapFile uses at deletion; all three image fields get
						// the same file URI.
						File file = getCachedClipBitmapFile(theObject.getId());
						saveBitmapToFile(file, clippedBitmap);
						String fileName = Uri.fromFile(file).toString();
						theObject.setThumbImage(fileName);
						theObject.setMediumImage(fileName);
						theObject.setHqImage(fileName);
					} catch (Exception e) {
						StLog.logException(e);
						e.printStackTrace();
					}
					// Width over height as doubles; for example, a 300x200 bitmap gives 1.5.
					double clipRatio = (double)clippedBitmap.getWidth() / clippedBitmap.getHeight();
					theObject.setClipRatio(clipRatio);
				}
			}
		});
	}

	@Override
	protected ClipRealm modifyObjectApiCall(DataStoreOperation<ClipOperationParam> storeOperation) {
		ClipResponse response = SoldadorApi.updateClip(
				storeOperation.param.getInt("id"),
				storeOperation.param.getAsJson());
		if (!DataStoreHlp.checkApiResponse(response, storeOperation)) return null;
		return response.getClip();
	}

	/**
	 * Rebuilds create parameters from a stored clip; no bitmap is passed, so getClippedBitmap
	 * returns null for them.
	 */
	@Override
	protected ClipOperationParam buildCreateParameters(ClipRealm dataObject) {
		return new ClipOperationParam().setCreateParameters(
				dataObject.getBoardId(),
				dataObject.getIssueId(),
				dataObject.getPage(),
				dataObject.getDescription(),
				dataObject.getStartX(),
				dataObject.getStartY(),
				dataObject.getEndX(),
				dataObject.getEndY());
	}

	/**
	 * Uses the same fields plus the numeric id from convertClipRealmId, which throws
	 * NumberFormatException for a non-numeric stored id; setUpsertParameters sets created_at to
	 * null.
	 */
	@Override
	protected ClipOperationParam buildModifyParameters(ClipRealm dataObject) {
		return new ClipOperationParam().setUpsertParameters(
				ClipPojo.convertClipRealmId(dataObject),
				dataObject.getBoardId(),
				dataObject.getIssueId(),
				dataObject.getPage(),
				dataObject.getDescription(),
				dataObject.getStartX(),
				dataObject.getStartY(),
				dataObject.getEndX(),
				dataObject.getEndY());
	}

	@Override
	protected ClipOperationParam buildDeleteParameters(ClipRealm dataObject) {
		return new ClipOperationParam().setClipId(ClipPojo.convertClipRealmId(dataObject));
	}


	/**
	 * Writes a PNG, which is lossless, so the quality of 100 is ignored. Every exception is
	 * printed and swallowed here, so the catch in updateOfflineObject does not see a write failure
	 * and still stores the file URI.
	 */
	private static void saveBitmapToFile(File file, Bitmap bitmap) {
		FileOutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns true when no file exists, otherwise the result of delete.
	 */
	private static boolean removeCachedClipBitmapFile(String offlineOnlineId) {
		File file = getCachedClipBitmapFile(offlineOnlineId);
		if (file.exists()) {
			return file.delete();
		}
		return true;
	}

	private static File getCachedClipBitmapFile(String offlineOnlineId) {
		return StInternalStorage.getInternalFile(AppContext.get(), "login_dir", "ClipDataStore.cachedBitmap." + offlineOnlineId);
	}

	// ***** DELETE OBJECT *****
	
	@Override
	protected boolean deleteObjectApiCall(DataStoreOperation<ClipOperationParam> storeOperation) {
		// Only positive ids reach the API; zero or negative ids return false without setting an
		// exception.
		int id = storeOperation.param.getInt("id");
		if (id > 0) {
			return DataStoreHlp.checkApiResponse(SoldadorApi.deleteClip(id), storeOperation);
		}
		return false;
	}

	@Override
	protected void preDeleteDataObject(DataOperation<ClipRealm> dataOperation, ClipRealm theObject) {
		// The cached bitmap is removed only for clips not in the Synched state.
		if (theObject.getSynchState() != DataBase.SynchState.Synched)
			removeCachedClipBitmapFile(theObject.getId());
	}

	
}
