/*
 * Builds the key/value parameters for clip operations: create, update and delete payloads, list
 * filters, and the share-by-mail fields. A cropped bitmap is held beside the map rather than in
 * it. ClipDataStore sends these parameters through the API and, for offline edits, copies them
 * onto a ClipRealm through updateClipRealm.
 */
package com.soldador.datastore.clips;

import android.graphics.Bitmap;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;
import com.soldador.datastore.base.SyncedPaginationParams;
import com.soldador.support.time.StTimestamp;
import com.soldador.support.util.Str;

import java.util.Set;

public class ClipOperationParam extends SyncedPaginationParams {
		
	/**
	 * Set only by the create and upsert setters; ClipDataStore reads it to cache an offline image.
	 */
	private Bitmap mClippedBitmap;

	public ClipOperationParam() {
		super(9);
	}


	public ClipOperationParam setCreateParameters(int boardId, int issueId, int page, String description, double startX, double startY, double endX, double endY) {
		return setCreateParameters(boardId, issueId, page, description, startX, startY, endX, endY, null);
	}

	public ClipOperationParam setCreateParameters(int boardId, int issueId, int page, String description, double startX, double startY, double endX, double endY, Bitmap clippedBitmap) {
		put("clip_board_id", boardId);
		put("issue_id", issueId);
		put("page", page);
		put("description", description);
		put("start_x", startX);
		put("start_y", startY);
		put("end_x", endX);
		put("end_y", endY);
		// created_at and updated_at share one timestamp in seconds.
		long timeNow = StTimestamp.currentTimeSeconds();
		put("created_at", timeNow);
		put("updated_at", timeNow);
		mClippedBitmap = clippedBitmap;
		
		// Fixed defaults: empty name, link and magazine_id, and a ratio of 0.
		put("name", "");
		put("link", "");
		put("magazine_id", "");
		put("ratio", 0);
		
		return this;
	}

	/**
	 * Sets no board, description or bitmap, so updateClipRealm leaves boardId and description
	 * untouched for these parameters.
	 */
	public ClipOperationParam setCreateEasyParameters(int issueId, int page, double startX, double startY, double endX, double endY) {
		put("issue_id", issueId);
		put("page", page);
		put("start_x", startX);
		put("start_y", startY);
		put("end_x", endX);
		put("end_y", endY);
		long timeNow = StTimestamp.currentTimeSeconds();
		put("created_at", timeNow);
		put("updated_at", timeNow);
		return this;
	}
	
	public ClipOperationParam setUpsertParameters(int id, int boardId, int issueId, int page, String description, double startX, double startY, double endX, double endY) {
		return setUpsertParameters(id, boardId, issueId, page, description, startX, startY, endX, endY, null);
	}

	/**
	 * Reuses setCreateParameters, then overrides its timestamps: created_at becomes null and
	 * updated_at a fresh timestamp.
	 */
	public ClipOperationParam setUpsertParameters(int id, int boardId, int issueId, int page, String description, double startX, double startY, double endX, double endY, Bitmap bitmap) {
		put("id", id);
		setCreateParameters(boardId, issueId, page, description, startX, startY, endX, endY, bitmap);
		put("created_at", null);
		put("updated_at", StTimestamp.currentTimeSeconds());
		return this;
	}
	
	/**
	 * boardId, description and createdAt are copied only when their keys are present; the other
	 * fields are always written.
	 */
	void updateClipRealm(ClipRealm clipRealm) {
		if (contains("clip_board_id"))
			clipRealm.setBoardId(getInt("clip_board_id"));
		clipRealm.setIssueId(getInt("issue_id"));
		clipRealm.setPage(getInt("page"));
		if (contains("description"))
			clipRealm.setDescription(getString("description"));
		clipRealm.setStartX(getDouble("start_x"));
		clipRealm.setStartY(getDouble("start_y"));
		clipRealm.setEndX(getDouble("end_x"));
		clipRealm.setEndY(getDouble("end_y"));
		clipRealm.setUpdatedAt(getLong("updated_at"));
		if (contains("created_at"))
			clipRealm.setCreatedAt(getLong("created_at"));
	}
	
	public ClipOperationParam setCountFilter(int count) {
		put("per_page", count);
		return this;
	}
	
	public ClipOperationParam setPageFilter(int page) {
		put("page", page);
		return this;
	}
	
	public ClipOperationParam setClipboardFilter(int clipBoardId) {
		put("clip_board_id", clipBoardId);
		return this;
	}
	
	public ClipOperationParam setCreationOrder() {
		put("order", Str.join("-", "created_at", "DESC"));
		return this;
	}
	
	public ClipOperationParam setClipId(int clipId) {
		put("id", clipId);
		return this;
	}

	/**
	 * Each email becomes a JSON string element; an empty set gives an empty array.
	 */
	public ClipOperationParam setEmailsToShare(Set<String> emails) {
		JsonArray array = new JsonArray();
		for (String email : emails) {
			array.add(new JsonPrimitive(email));
		}
		put("emails", array);
		return this;
	}

	public ClipOperationParam setComment(String comment) {
		put("message", comment);
		return this;
	}

	Bitmap getClippedBitmap() {
		return mClippedBitmap;
	}
	
}
