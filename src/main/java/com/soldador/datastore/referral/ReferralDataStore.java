/*
 * Sends gift-issue referrals to a set of email addresses by splitting one request into one API
 * call per address and running those calls concurrently. sendIssueToEmailsAsync posts a
 * SEND_ISSUE_TO_EMAILS operation to StDataStore, and dsOperation routes it to doSendReferrals.
 * doSendReferrals builds one SEND_ISSUE_TO_EMAIL sub-operation per address, wraps each in a
 * SendReferralTask and submits it to an executor. Each task calls doSendReferral directly rather
 * than going back through dsOperation, and doSendReferrals gathers the non-null results and sets
 * the parent operation's success flag.
 */
package com.soldador.datastore.referral;

import com.soldador.api.SoldadorApi;
import com.soldador.api.model.responses.ReferralResponse;
import com.soldador.datastore.DataStoreHlp;
import com.soldador.support.datastore.DataStore;
import com.soldador.support.datastore.DataStoreOperation;
import com.soldador.support.datastore.IDataStoreCallback;
import com.soldador.support.datastore.StDataStore;
import com.soldador.support.log.StLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Referral Data Store, sharing gift issues via email.
 *
 */

public class ReferralDataStore extends DataStore<ReferralOperationParam, ReferralPojo> {

    /**
     * Mode codes matched in dsOperation; any other mode goes to unimplementedMethod.
     */
    public static final int SEND_ISSUE_TO_EMAILS = 200;
    public static final int SEND_ISSUE_TO_EMAIL = 201;

    /**
     * Upper bound, in seconds, for the awaitTermination wait in doSendReferrals.
     */
    private static final int TIMEOUT_SECONDS = 100;

    //
    // Do generic send referral for multiple emails
    //
    public static void sendIssueToEmailsAsync(int issueId, Set<String> emailsToShare, String message, IDataStoreCallback<ReferralOperationParam, ReferralPojo> callback) {
        // The whole email set travels in one parameter object; the split per address happens
        // later, in doSendReferrals.
        StDataStore.eventSend(ReferralDataStore.class,
                new DataStoreOperation<>(true,
                        SEND_ISSUE_TO_EMAILS,
                        new ReferralOperationParam()
                                .setIssueId(issueId)
                                .setEmailsToShare(emailsToShare)
                                .setMessage(message)
                ), callback);
    }

    //
    // Data store entrance
    //
    @Override
    public List<ReferralPojo> dsOperation(DataStoreOperation<ReferralOperationParam> operation) {
        switch (operation.mode) {
            case SEND_ISSUE_TO_EMAILS:
                return doSendReferrals(operation);
            case SEND_ISSUE_TO_EMAIL:
                return doSendReferral(operation);
        }
        return unimplementedMethod(operation);
    }

    //
    // Send one referral per email address in parallel
    //
    private List<ReferralPojo> doSendReferrals(DataStoreOperation<ReferralOperationParam> operation) {
        // One parameter per address, each carrying the shared type, extra and message.
        List<ReferralOperationParam> individualParams = operation.param.buildIndividualParams();
        final List<SendReferralTask> futureTasks = new ArrayList<>(individualParams.size());
        // One sub parameter per email address
        final ExecutorService executor = createExecutor(0, 4);
        for (final ReferralOperationParam nextEmailOperationParam : individualParams) {
            // Instantiate a sub task for each email to be sent
            // (Futures will handle returns from callables)
            DataStoreOperation<ReferralOperationParam> subOperation = new DataStoreOperation<>(false, SEND_ISSUE_TO_EMAIL, nextEmailOperationParam);
            SendReferralTask nextTask = new SendReferralTask(subOperation);
            futureTasks.add(nextTask);
            // The FutureTask itself is submitted, so its result is read back through getSafe
            // rather than through the Future returned by submit.
            executor.submit(nextTask);
        }
        // shutdown lets already submitted tasks run; awaitTermination then waits at most
        // TIMEOUT_SECONDS, and an interruption ends the wait without error.
        executor.shutdown();
        try {
            executor.awaitTermination(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        }
        catch (InterruptedException e) {
            // ignore
        }
        // Return successful ones that are not null
        List<ReferralPojo> processedResult = new ArrayList<>();
        for (final SendReferralTask nextTask : futureTasks) {
            // get() in getSafe has no timeout, so a task still running after the wait is waited
            // for here until it ends.
            ReferralPojo nextReferral = nextTask.getSafe();
            if (nextReferral != null) {
                processedResult.add(nextReferral);
            }
        }
        // Success needs at least one delivered referral, e.g. 3 addresses with 1 success give a
        // list of 1 and success true; zero successes give null and success false.
        if (processedResult.isEmpty()) {
            operation.setSuccess(false);
            processedResult = null;
        } else {
            operation.setSuccess(true);
        }
        return processedResult;
    }


    //
    // Futures
    //
    private class SendReferralTask extends FutureTask<ReferralPojo> {
        /**
         * Being an inner class lets the callable reach the enclosing store's doSendReferral; it
         * reduces that list to its first element, or null.
         */
        public SendReferralTask(final DataStoreOperation<ReferralOperationParam> operation) {
            super(() -> {
                List<ReferralPojo> result = ReferralDataStore.this.doSendReferral(operation);
                if (result != null && !result.isEmpty()) {
                    return result.get(0);
                } else {
                    return null;
                }
            });
        }

        /**
         * Every failure becomes null; only an ExecutionException is logged.
         */
        public ReferralPojo getSafe() {
            try {
                return get();
            } catch (ExecutionException e) {
                StLog.logException(e);
                StLog.log(getClass(), e.getClass().getSimpleName(), e.getMessage());
            } catch (CancellationException | InterruptedException e) {
                // ignore
            }
            return null;
        }
    }


    //
    // Send a single referral
    //
    private List<ReferralPojo> doSendReferral(DataStoreOperation<ReferralOperationParam> operation) {
        ReferralResponse sendReferralResponse = SoldadorApi.sendReferral(operation.param.getAsJson());
        List<ReferralPojo> processedResult;
        // A failed check yields null, which SendReferralTask turns into a null result.
        if (DataStoreHlp.checkApiResponse(sendReferralResponse, operation)) {
            processedResult = Collections.singletonList(sendReferralResponse.getReferral());
        } else {
            processedResult = null;
        }
        return processedResult;
    }

    /**
     * Marks the operation failed and attaches an UnsupportedOperationException that names the
     * mode.
     */
    private List<ReferralPojo> unimplementedMethod(DataStoreOperation<ReferralOperationParam> operation) {
        operation.setSuccess(false);
        operation.setException(new UnsupportedOperationException("Unimplemented ReferralDataStore operation: " + operation.mode));
        return null;
    }
}
