/*
 * Response wrapper for a single ReadInfoRealm. The outer getter unwraps it from the payload after
 * checking that the payload exists.
 */
package com.soldador.api.model.responses;

import com.soldador.api.model.base.BaseData;
import com.soldador.api.model.base.BaseResponse;
import com.soldador.datastore.readinfo.ReadInfoRealm;

public class ReadInfoResponse extends BaseResponse<ReadInfoResponse.ReadInfoData> {

    /**
     * Null when the payload is absent or its readInfo was never set.
     */
    public ReadInfoRealm getReadInfo() {
        if (getData() != null) {
            return getData().getReadInfo();
        }
        return null;
    }

    /**
     * Inner (non-static) class, so an instance needs an enclosing ReadInfoResponse.
     */
    public class ReadInfoData extends BaseData {

        ReadInfoRealm readInfo;

        public ReadInfoRealm getReadInfo() {
            return readInfo;
        }

        public void setReadInfo(ReadInfoRealm readInfo) {
            this.readInfo = readInfo;
        }

    }

}
