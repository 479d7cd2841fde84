/*
 * Common status fields of API payloads: a code, one message and a message list, read through
 * BaseResponse.
 */
package com.soldador.api.model.base;

import java.util.List;

public class BaseData {

    protected int code;
    protected String message;
    protected List<String> messages;

    int getCode() { return code; }
    String getMessage() {
        return message;
    }
    List<String> getMessages() {
        return messages;
    }

}
