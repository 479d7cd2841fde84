package com.soldador.datastore.notifications;

import com.soldador.api.SoldadorApi;
import com.soldador.api.model.responses.NotificationResponse;
import com.soldador.datastore.DataStoreHlp;
import com.soldador.support.datastore.DataStore;
import com.soldador.support.datastore.DataStoreOperation;

import java.util.ArrayList;
import java.util.List;

/**
 * Data store for updating notifications through the API (not saving locally)
 */
public class NotificationDataStore
        extends DataStore<NotificationOperationParam, NotificationPojo> {

    /* Constructor */
    public NotificationDataStore() {
        // Empty constructor
    }

    /* Overrides */
    @Override
    public List<NotificationPojo> dsOperation(
            DataStoreOperation<NotificationOperationParam> operation) {

        // DataStore Mode
        switch (operation.mode) {
            // Mode 3 is the only mode this store handles. It sends an update to the API and keeps
            // nothing locally.
            case 3:
                return doUpsert(operation);
            default:
                // All other modes are unimplemented
                return unimplementedMethod(operation);
        }
    }

    /* Private methods */
    private List<NotificationPojo> doUpsert(
            DataStoreOperation<NotificationOperationParam> operation) {

        // Send the update to the API
        NotificationResponse notificationResponse =
                SoldadorApi.updateNotification(
                        operation.param.getInt("id"),
                        operation.param.getAsJson());

        // Check response
        if (!DataStoreHlp.checkApiResponse(notificationResponse, operation)) {
            // Returns null when the API response check fails. The failure details on the operation
            // are left to checkApiResponse.
            return null;
        }

        // Put the single notification into a list
        // Operation is successful even if the notification is null
        ArrayList<NotificationPojo> notificationList = new ArrayList<>();
        // The list can hold a single null element, so callers must check the element as well as
        // the list.
        notificationList.add(notificationResponse.getNotification());
        return notificationList;
    }

    private List<NotificationPojo> unimplementedMethod(
            DataStoreOperation<NotificationOperationParam> operation) {
        // Unsupported modes mark the operation as failed and attach the mode number to the
        // exception, instead of throwing.
        operation.setSuccess(false);
        operation.setException(
                new UnsupportedOperationException("Unimplemented NotificationDataStore " +
                        "operation: " + operation.mode));
        return null;
    }

}
