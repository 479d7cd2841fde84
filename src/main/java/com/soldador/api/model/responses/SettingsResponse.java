/*
 * Response type whose data payload is a SettingsInfo, with no members of its own.
 */
package com.soldador.api.model.responses;

import com.soldador.api.model.SettingsInfo;
import com.soldador.api.model.base.BaseResponse;

public class SettingsResponse extends BaseResponse<SettingsInfo> {
}
