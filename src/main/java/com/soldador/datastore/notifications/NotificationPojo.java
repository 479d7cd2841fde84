package com.soldador.datastore.notifications;

/**
 * A notification as the server returns it under data.notification after an update. The app reads
 * none of its values: NotificationDataStore only hands it back to the caller.
 */
public class NotificationPojo {
}
