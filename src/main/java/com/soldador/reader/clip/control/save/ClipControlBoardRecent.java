/*
 * Keeps the two most recently chosen board ids, each persisted in its own file under the internal
 * "login_dir", both defaulting to -1. setNewRecentBoardId shifts slot one into slot two and then
 * stores the new id.
 */
package com.soldador.reader.clip.control.save;

import com.soldador.statik.PersistObject;
import com.soldador.support.app.AppContext;
import com.soldador.support.sdcard.StInternalStorage;

public class ClipControlBoardRecent {
	private static String RECENT_BOARD_ID_ONE = "recent_board_id_one";
	private static String RECENT_BOARD_ID_TWO = "recent_board_id_two";

	private static PersistObject recentBoardIdOnePO
			= new PersistObject("-1",
			StInternalStorage.getInternalFile(AppContext.get(), "login_dir",
					RECENT_BOARD_ID_ONE));

	private static PersistObject recentBoardIdTwoPO =
			new PersistObject("-1", // <-- default value
					StInternalStorage.getInternalFile(AppContext.get(), "login_dir",
							RECENT_BOARD_ID_TWO));

	public static int getRecentBoardIdOne() {
		return recentBoardIdOnePO.getDataInt();
	}

	public static int getRecentBoardIdTwo() {
		return recentBoardIdTwoPO.getDataInt();
	}

	public static void setNewRecentBoardId(int newBoardId) {
		// Choosing the current first id changes nothing. For example, with one = 5 and two = 3,
		// choosing 7 gives 7 and 5; choosing 7 again keeps 7 and 5; choosing 5 gives 5 and 7.
		if (getRecentBoardIdOne() == newBoardId) {
			return;
		}
		setRecentBoardIdTwo(getRecentBoardIdOne());
		setRecentBoardIdOne(newBoardId);
	}

	private static void setRecentBoardIdOne(int boardId) {
		recentBoardIdOnePO.setData("" + boardId);
	}

	private static void setRecentBoardIdTwo(int boardId) {
		recentBoardIdTwoPO.setData("" + boardId);
	}
}
