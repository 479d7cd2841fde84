/*
 * Response wrapper whose static nested payload holds a single NotificationPojo. The outer getter
 * unwraps it after checking that the payload exists.
 */
package com.soldador.api.model.responses;

import com.soldador.api.model.base.BaseData;
import com.soldador.api.model.base.BaseResponse;
import com.soldador.datastore.notifications.NotificationPojo;

public class NotificationResponse extends BaseResponse<NotificationResponse.NotificationData> {

    /**
     * Returns null when there is no payload or when the payload's notification is unset, so
     * callers must check for null.
     */
    public NotificationPojo getNotification() {
        if (getData() != null) {
            return getData().getNotification();
        }
        return null;
    }

    /**
     * Static nested, so it can be created without an enclosing NotificationResponse.
     */
    public static class NotificationData extends BaseData {
        private NotificationPojo notification;

        public NotificationPojo getNotification() {
            return notification;
        }

        public void setNotification(NotificationPojo notification) {
            this.notification = notification;
        }
    }

}
