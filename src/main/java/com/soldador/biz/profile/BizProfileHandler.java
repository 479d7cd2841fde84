/*
 * Declares profile operations: update, delete and create report their result later through a Run
 * callback, while the listing, active-profile queries and profile id get and set return directly.
 */
package com.soldador.biz.profile;

import com.soldador.biz.sync.Syncable;
import com.soldador.lib.happening.Run;

import java.util.List;

/**
 * BizProfile handler.
 * Keeps track of a service account's Profiles.
 */
public interface BizProfileHandler extends Syncable {

    void updateProfile(BizProfile profile, Run<Void, BizProfile> runAfter);
    void deleteProfile(int profileId, Run<Void, Boolean> runAfter);
    void createProfile(BizProfile profile, Run<Void, BizProfile> runAfter);
    List<BizProfile> getProfiles();
    boolean isActiveProfileForKids();
    BizProfile getActiveProfile();
    int getProfileId();
    void setProfileId(int profileId);
}
