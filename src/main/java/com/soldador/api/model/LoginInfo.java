package com.soldador.api.model;

import com.soldador.api.model.base.BaseData;

/**
 * Data of the old login / sign-up answers; no field beyond the BaseData ones is read.
 */
public class LoginInfo extends BaseData {

}
