/*
 * Response wrapper for a single ClipRealm. The outer getter unwraps it from the payload after
 * checking that the payload exists.
 */
package com.soldador.api.model.responses;

import com.soldador.api.model.base.BaseData;
import com.soldador.api.model.base.BaseResponse;
import com.soldador.datastore.clips.ClipRealm;

public class ClipResponse extends BaseResponse<ClipResponse.ClipData> {

    /**
     * Returns null when there is no payload or when the payload holds no clip.
     */
    public ClipRealm getClip() {
        if (getData() != null) {
            return getData().getClip();
        }
        return null;
    }

    /**
     * Inner (non-static) class, so creating it needs an enclosing response.
     */
    public class ClipData extends BaseData {

        ClipRealm clip;

        public ClipRealm getClip() {
            return clip;
        }

        public void setClip(ClipRealm clip) {
            this.clip = clip;
        }

    }

}
