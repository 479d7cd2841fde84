/*
 * Response whose data is a HeartBeat that carries only a session id; getId reads that id and falls
 * back to -1.
 */
package com.soldador.api.model.responses;

import com.soldador.api.model.base.BaseData;
import com.soldador.api.model.base.BaseResponse;

/**
 * Answer of the free reading session calls; data holds the session id.
 */
public class HeartBeatResponse extends BaseResponse<HeartBeatResponse.HeartBeat> {

    public HeartBeatResponse() {}

    /**
     * The session id, or -1 when the answer has none (e.g. a failed call).
     */
    public int getId() {
        return getData() == null ? -1 : getData().id;
    }

    public static class HeartBeat extends BaseData {
        /**
         * Starts at -1, so a HeartBeat whose id was never set also makes getId return -1.
         */
        private int id = -1;
    }

}
