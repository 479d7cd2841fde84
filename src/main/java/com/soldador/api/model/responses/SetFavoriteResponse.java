/*
 * Response type whose data payload is a BoolResult, with no members of its own.
 */
package com.soldador.api.model.responses;

import com.soldador.api.model.base.BaseResponse;
import com.soldador.api.model.global.BoolResult;

public class SetFavoriteResponse extends BaseResponse<BoolResult> {

}
