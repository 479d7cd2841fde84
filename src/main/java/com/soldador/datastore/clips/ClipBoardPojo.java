/*
 * Holds a snapshot of a stored clipboard's fields, copied at construction, for display. On request
 * it loads preview clips in the background by asking ClipDataStore for this board's clips in
 * creation order. It then stores the result and notifies the one registered listener. Pojos are
 * equal by id and order by createdAt, largest first.
 */
package com.soldador.datastore.clips;

import com.soldador.lib.happening.RunObject;
import com.soldador.support.app.async.AppAsyncStack;
import com.soldador.support.datastore.DataStoreOperation;
import com.soldador.support.datastore.StDataStore;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class ClipBoardPojo implements Comparable<ClipBoardPojo> {
	public interface ClipBoardPreviewClipsListener {
		void onPreviewClipsReady();
	}

	/**
	 * The stored id must parse as an int, e.g. "12" gives 12; a non-numeric id throws
	 * NumberFormatException.
	 */
	static int convertClipBoardRealmId(ClipBoardRealm clipBoardRealm) {
		return Integer.parseInt(clipBoardRealm.getId());
	}

	private int id;
	private String name;
	private long createdAt;
	private long updatedAt;
	private int synchState;
	private ClipBoardPreviewClipsListener mPreviewClipsListener;
	/**
	 * Null means previews are not loaded yet; arePreviewClipsReady tests exactly this.
	 */
	private List<ClipPojo> mPreviewClips = null;

	public ClipBoardPojo(ClipBoardRealm clipBoard, boolean loadPreviewClips) {
		setId(convertClipBoardRealmId(clipBoard));
		setName(clipBoard.getName());
		setCreatedAt(clipBoard.getCreatedAt());
		setUpdatedAt(clipBoard.getUpdatedAt());
		setSynchState(clipBoard.getSynchState());
		
		if (loadPreviewClips) {
			obtainPreviewClips();
		}
	}
	
	public ClipBoardPojo(ClipBoardRealm clipBoard) {
		this(clipBoard, false);
	}

	public int valId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String valName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long valCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(long createdAt) {
		this.createdAt = createdAt;
	}

	public long valUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(long updatedAt) {
		this.updatedAt = updatedAt;
	}

	public int valSynchState() {
		return synchState;
	}

	public void setSynchState(int synchState) {
		this.synchState = synchState;
	}

	public void setPreviewClipsListener(ClipBoardPreviewClipsListener mPreviewClipsListener) {
		this.mPreviewClipsListener = mPreviewClipsListener;
	}

	/**
	 * Clears only when the same instance is registered, so a stale caller cannot remove a newer
	 * listener.
	 */
	public void removePreviewClipsListener(ClipBoardPreviewClipsListener previewClipsListener) {
		if (mPreviewClipsListener == previewClipsListener) {
			mPreviewClipsListener = null;
		}
	}

	public boolean arePreviewClipsReady() {
		return mPreviewClips != null;
	}

	public void setEmptyPreviewClips() {
		mPreviewClips = new ArrayList<>();
	}

	public List<ClipPojo>  getPreviewClips() {
		return mPreviewClips;
	}

	@SuppressWarnings("unchecked")
	public void obtainPreviewClips() {
		final RunObject taskRunner = o -> StDataStore.eventSend(
				ClipDataStore.class,
				new DataStoreOperation<>(
						false,
						10,
						new ClipOperationParam()
								.setClipboardFilter(valId())
								.setCreationOrder()
				)
		);

		final RunObject taskCompleter = clipPojoList -> {
			// A null result becomes an empty list, so readiness still turns true.
			if (clipPojoList != null) {
				mPreviewClips = (List<ClipPojo>) clipPojoList;
			} else {
				mPreviewClips = new ArrayList<>();
			}

			// The listener is read into a local once, so a removal between the null check and the
			// call cannot cause a null dereference.
			final ClipBoardPreviewClipsListener previewClipsListener = mPreviewClipsListener;
			if (previewClipsListener != null) {
				previewClipsListener.onPreviewClipsReady();
			}

			return null;
		};

		AppAsyncStack.STACK_HUNDRED.postTask(taskRunner, taskCompleter);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}

		if (o instanceof ClipBoardPojo) {
			return id == ((ClipBoardPojo) o).valId();
		}
		return false;
	}

	/**
	 * Compares the other pojo's createdAt against this one, reversing natural order: a createdAt
	 * of 200 sorts before 100.
	 */
	@Override
	public int compareTo(ClipBoardPojo o) {
		// Large first!
		return Long.valueOf(o.valCreatedAt()).compareTo(createdAt);
	}
}
