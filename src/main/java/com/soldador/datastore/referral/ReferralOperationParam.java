/*
 * Builds the key-value parameters for a referral request (type, extra holding the issue id,
 * message and one email) through DataStoreParam's put and get. The email set is kept in its own
 * field, and buildIndividualParams fans it out into one parameter object per address, each ready
 * for a single send.
 */
package com.soldador.datastore.referral;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.soldador.support.datastore.DataStoreParam;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ReferralOperationParam extends DataStoreParam {

    /**
     * Kept outside the key-value data; only buildIndividualParams reads it.
     */
    private Set<String> mEmailsToShare;

    public ReferralOperationParam() {
        super(9);
    }

    //
    // General
    //
    public ReferralOperationParam setIssueId(int issueId) {
        // Setting the issue id also sets type to issue_gift and nests the id under extra as
        // issue_id.
        put("type", "issue_gift");
        JsonObject jsonObject = new JsonObject();
        jsonObject.add("issue_id", new JsonPrimitive(issueId));
        put("extra", jsonObject);
        return this;
    }

    ReferralOperationParam setEmailToShare(String email) {
        put("email", email);
        return this;
    }

    public ReferralOperationParam setEmailsToShare(Set<String> emails) {
        this.mEmailsToShare = emails;
        return this;
    }

    public ReferralOperationParam setMessage(String message) {
        put("message", message);
        return this;
    }

    List<ReferralOperationParam> buildIndividualParams() {
        List<ReferralOperationParam> referralOperationParamList = new ArrayList<>();
        //全員分共通
        Object extra = get("extra");
        String message = getString("message");
        String type = getString("type");
        // Each address gets a new parameter with the same type, extra and message plus its own
        // email; an empty set gives an empty list.
        for (final String nextEmailAddress : mEmailsToShare) {
            ReferralOperationParam individualParam = new ReferralOperationParam();
            // common
            individualParam.put("type", type);
            individualParam.put("extra", extra);
            individualParam.setMessage(message);
            // individual
            individualParam.setEmailToShare(nextEmailAddress);
            referralOperationParamList.add(individualParam);
        }
        return referralOperationParamList;
    }
}
