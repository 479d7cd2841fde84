/*
 * Generic wrapper for an API response: a typed data payload and user info, plus a Retrofit error
 * and a request string kept only on the client. The code and message accessors return 0 or null
 * when data is missing. getMessageSafe returns the first non-empty of the message and the first
 * list entry, and otherwise a generic failure text from Ton.
 */
package com.soldador.api.model.base;

import android.text.TextUtils;

import com.soldador.api.model.global.UserInfo;
import com.soldador.global.stpo.Ton;

import java.util.List;

import retrofit.RetrofitError;

public abstract class BaseResponse<T extends BaseData> {

    protected T data;
    protected UserInfo user;

    /**
     * Transient, so Gson neither reads nor writes these two fields.
     */
    private transient RetrofitError mException;
    private transient String mRequestString;

    public BaseResponse(){}

    public T getData() {
        return data;
    }

    public UserInfo getUser() {
        return user;
    }

    public int getCode() {
        return getData() == null ? 0 : getData().getCode();
    }

    public String getMessage() {
        return getData() == null ? null : getData().getMessage();
    }

    /**
     * For example, message "" with messages ["Expired"] returns "Expired", and a null response
     * returns the generic text.
     */
    public static String getMessageSafe(BaseResponse response) {
        if (response == null || response.getData() == null) return Ton.get().failedApiCallGenericMsg();

        String message = response.getData().getMessage();
        if (!TextUtils.isEmpty(message)) return message;
        List<String> messages = response.getData().getMessages();
        if (messages == null || messages.isEmpty()) return Ton.get().failedApiCallGenericMsg();
        message = messages.get(0);
        if (!TextUtils.isEmpty(message)) return message;

        return Ton.get().failedApiCallGenericMsg();
    }

    public RetrofitError getException() {
        return mException;
    }

    public void setException(RetrofitError mException) {
        this.mException = mException;
    }

    public String getRequestString() {
        // Never returns null; an unset request string reads as "".
        return mRequestString != null ? mRequestString : "";
    }

    public void setRequestString(String requestString) {
        this.mRequestString = requestString;
    }
}
