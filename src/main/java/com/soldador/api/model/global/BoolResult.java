package com.soldador.api.model.global;

import com.soldador.api.model.base.BaseData;

/**
 * Data of yes/no answers (favorite add/remove); only the BaseData code is read.
 */
public class BoolResult extends BaseData {

}
