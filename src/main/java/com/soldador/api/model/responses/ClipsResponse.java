/*
 * Response wrapper whose payload holds a list of ClipRealm objects, and the outer getter unwraps
 * that list.
 */
package com.soldador.api.model.responses;

import com.soldador.api.model.base.BaseData;
import com.soldador.api.model.base.BaseResponse;
import com.soldador.datastore.clips.ClipRealm;

import java.util.List;

public class ClipsResponse extends BaseResponse<ClipsResponse.ClipsData> {

    /**
     * Returns null, not an empty list, when the payload is absent or its clips were never set.
     */
    public List<ClipRealm> getClips() {
        if (getData() != null) {
            return getData().getClips();
        }
        return null;
    }

    /**
     * Non-static inner class, so each instance needs an enclosing ClipsResponse.
     */
    public class ClipsData extends BaseData {

        List<ClipRealm> clips;

        public List<ClipRealm> getClips() {
            return clips;
        }

        public void setClips(List<ClipRealm> clips) {
            this.clips = clips;
        }

    }

}
