/*
 * Response type whose data payload is a LoginInfo, adding nothing beyond BaseResponse.
 */
package com.soldador.api.model.responses;

import com.soldador.api.model.LoginInfo;
import com.soldador.api.model.base.BaseResponse;

public class LoginResponse extends BaseResponse<LoginInfo> {

}
