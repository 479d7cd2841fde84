/*
 * Response wrapper whose payload holds a list of ClipBoardRealm objects. The outer getter unwraps
 * that list after checking that the payload exists.
 */
package com.soldador.api.model.responses;

import com.soldador.api.model.base.BaseData;
import com.soldador.api.model.base.BaseResponse;
import com.soldador.datastore.clips.ClipBoardRealm;

import java.util.List;

public class ClipBoardsResponse extends BaseResponse<ClipBoardsResponse.ClipBoardsData> {

    /**
     * Gives null for a missing payload and also for a payload whose list was never set, never an
     * empty list.
     */
    public List<ClipBoardRealm> getClipBoards() {
        if (getData() != null) {
            return getData().getClipBoards();
        }
        return null;
    }

    /**
     * Non-static inner class, so each instance needs an enclosing ClipBoardsResponse.
     */
    public class ClipBoardsData extends BaseData {

        List<ClipBoardRealm> clipBoards;

        public List<ClipBoardRealm> getClipBoards() {
            return clipBoards;
        }

        public void setClipBoards(List<ClipBoardRealm> clipBoards) {
            this.clipBoards = clipBoards;
        }

    }

}
