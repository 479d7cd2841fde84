/*
 * Response wrapper for a single ClipBoardRealm. The payload class holds the object, and the outer
 * getter unwraps it after checking that the payload exists.
 */
package com.soldador.api.model.responses;

import com.soldador.api.model.base.BaseData;
import com.soldador.api.model.base.BaseResponse;
import com.soldador.datastore.clips.ClipBoardRealm;

public class ClipBoardResponse extends BaseResponse<ClipBoardResponse.ClipBoardData> {

    /**
     * Returns null when getData() gives no payload, so callers must still handle null.
     */
    public ClipBoardRealm getClipBoard() {
        if (getData() != null) {
            return getData().getClipBoard();
        }
        return null;
    }

    /**
     * Inner, not static, so it needs an enclosing response instance to be created.
     */
    public class ClipBoardData extends BaseData {

        ClipBoardRealm clipBoard;

        public ClipBoardRealm getClipBoard() {
            return clipBoard;
        }

        public void setClipBoard(ClipBoardRealm clipBoard) {
            this.clipBoard = clipBoard;
        }

    }

}
