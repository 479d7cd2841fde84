/*
 * Response of the issue-years call, typed with plain BaseData and adding no fields of its own to
 * BaseResponse.
 */
package com.soldador.api.model.responses;

import com.soldador.api.model.base.BaseData;
import com.soldador.api.model.base.BaseResponse;

/**
 * Answer of /issues/years; only the BaseData fields are read.
 */
public class IssueYearsResponse extends BaseResponse<BaseData> {

    public IssueYearsResponse() {}

}
