/*
 * Read-only holder of the referral the server returns; its one field has a getter only.
 */
package com.soldador.datastore.referral;

/**
 * A referral as the server returns it under data.referral after one is sent.
 */
public class ReferralPojo {

    /**
     * The address the referral went to.
     */
    private String email;

    public String getEmail() {
        return email;
    }
}
