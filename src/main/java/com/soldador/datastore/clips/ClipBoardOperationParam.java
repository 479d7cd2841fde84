/*
 * Builds the key-value parameters for clipboard operations on top of SyncedPaginationParams. Its
 * setters chain by returning this, and timestamps are in seconds from StTimestamp. The preview
 * flag is kept in a plain field, not in the parameter map, so it shapes how results are built
 * locally rather than what is sent.
 */
package com.soldador.datastore.clips;

import com.soldador.datastore.base.SyncedPaginationParams;
import com.soldador.support.time.StTimestamp;
import com.soldador.support.util.Str;

public class ClipBoardOperationParam extends SyncedPaginationParams {
	// Behavior parameters.
	private boolean mLoadPreviewClips;

	public ClipBoardOperationParam() {
		super(1);
	}

	public ClipBoardOperationParam setCreateParameters(
			String name
	) {
		put("name", name);

		// One timestamp is reused, so a new board starts with equal created_at and updated_at.
		final long currentTime = StTimestamp.currentTimeSeconds();
		put("created_at", currentTime);
		put("updated_at", currentTime);

		return this;
	}

	public ClipBoardOperationParam setEditParameters(
			int id,
			String name
	) {
		put(ClipBoardRealm.ID_FIELD, id);
		put("name", name);

		put("updated_at", StTimestamp.currentTimeSeconds());

		return this;
	}

	public ClipBoardOperationParam setId(int id) {
		put(ClipBoardRealm.ID_FIELD, id);
		return this;
	}

	public ClipBoardOperationParam setPerPage(int perPage) {
		put("per_page", perPage);
		return this;
	}

	public ClipBoardOperationParam setPage(int page) {
		put("page", page);
		return this;
	}

	public ClipBoardOperationParam setCreationOrder() {
		put(
				"order",
				Str.join("-", "created_at", "DESC")
		);

		return this;
	}

	/**
	 * Package-private and read by ClipBoardDataStore.createPojo to decide whether previews load.
	 */
	boolean loadPreviewClips() {
		return mLoadPreviewClips;
	}

	public ClipBoardOperationParam setLoadPreviewClips(boolean loadPreviewClips) {
		mLoadPreviewClips = loadPreviewClips;
		return this;
	}
}
