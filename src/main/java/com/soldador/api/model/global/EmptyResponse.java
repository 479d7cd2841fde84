/*
 * Response type for calls whose payload carries only the base status fields.
 */
package com.soldador.api.model.global;

import com.soldador.api.model.base.BaseData;
import com.soldador.api.model.base.BaseResponse;

public class EmptyResponse extends BaseResponse<BaseData> {

    public EmptyResponse() {}

}
