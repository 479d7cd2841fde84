/*
 * Response wrapper whose payload holds a list of ReadInfoRealm objects. The outer getter unwraps
 * that list after checking that the payload exists.
 */
package com.soldador.api.model.responses;

import com.soldador.api.model.base.BaseData;
import com.soldador.api.model.base.BaseResponse;
import com.soldador.datastore.readinfo.ReadInfoRealm;

import java.util.List;

public class ReadInfosResponse extends BaseResponse<ReadInfosResponse.ReadInfosData> {

    /**
     * Gives null, never an empty list, when the payload is missing or its list was never set.
     */
    public List<ReadInfoRealm> getReadInfos() {
        if (getData() != null) {
            return getData().getReadInfos();
        }
        return null;
    }

    /**
     * Non-static inner class, so creating one needs an enclosing ReadInfosResponse instance.
     */
    public class ReadInfosData extends BaseData {

        List<ReadInfoRealm> readInfos;

        public List<ReadInfoRealm> getReadInfos() {
            return readInfos;
        }

        public void setReadInfos(List<ReadInfoRealm> readInfos) {
            this.readInfos = readInfos;
        }

    }

}
