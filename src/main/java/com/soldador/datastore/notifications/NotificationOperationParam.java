/*
 * Builds the parameters for a notification update: setId picks the target notification, setRead
 * adds the read flag plus a fixed read_via value, and both return this for chaining.
 */
package com.soldador.datastore.notifications;

import com.soldador.support.datastore.DataStoreParam;

/**
 * Notification data store operation param
 */
public class NotificationOperationParam extends DataStoreParam {

    /* Constructor */
    public NotificationOperationParam() {
        super(9);
    }

    /* Public methods */
    public NotificationOperationParam setId(int id) {
        put("id", id);
        return this;
    }

    public NotificationOperationParam setRead(boolean read) {
        put("read", read);
        put("read_via", "android");
        return this;
    }

}
