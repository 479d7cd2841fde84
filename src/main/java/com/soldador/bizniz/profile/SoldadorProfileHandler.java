/*
 * Keeps the user's profiles in a Realm table and tracks which profile is active, using a volatile
 * field backed by an AppSPfile entry, with -1 meaning none. On logout, executeSync wipes the
 * profiles, the active id and the dialog preference. Otherwise it replaces the whole table with
 * the server's list and picks a new active id if the stored one is gone. Reads run as Realm tasks
 * that return detached copies of rows, filtered by subscription kind. Create, update and delete
 * call the API asynchronously and, on success, mirror the result into Realm before invoking the
 * completion callback.
 */
package com.soldador.bizniz.profile;

import com.soldador.api.StApi;
import com.soldador.biz.profile.BizProfile;
import com.soldador.biz.profile.BizProfileHandler;
import com.soldador.global.stpo.Ton;
import com.soldador.lib.happening.Run;
import com.soldador.lib.happening.deed.Deed;
import com.soldador.pod.api.ApiPod;
import com.soldador.realm.RealmTask;
import com.soldador.realm.SoldadorRealm;
import com.soldador.realm.model.DBprofile;
import com.soldador.statik.SoldadorSubscription;
import com.soldador.support.app.AppSPfile;
import com.soldador.support.log.StLog;
import com.soldador.support.pod.http.HttpData;
import com.soldador.support.reflective.Reflective;
import com.soldador.ui.profile.ProfileDialog;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SoldadorProfileHandler implements BizProfileHandler {

    // ------------
    // SharedPreferences
    // ------------

    private static final AppSPfile sSPfileActiveProfileId = new AppSPfile("SoldadorProfileHandler", "active_profile_id");
    /**
     * -1 means unset. getProfileId reloads from the stored file whenever this is -1 or lower.
     */
    private volatile int mActiveProfileId = -1;

    // ------------
    // BizProfileHandler
    // ------------

    @Override
    public boolean executeSync() throws Exception {
        if (!Ton.get().isLoggedIn()) {
            // Setting -1 deletes the stored id and fires the change-profile actions if a profile
            // was active.
            setProfileId(-1);
            SoldadorRealm.deleteAll(DBprofile.class);
            ProfileDialog.clearDontShowAgain();
            return true;
        } else {
            final ApiPod apiPod = ApiPod.get();
            final Deed<HttpData, JSONArray> profilesFetch = apiPod.GETprofiles(false);
            if (profilesFetch.isFailed()
                || !profilesFetch.hasPayload()
                || profilesFetch.getPayload().length() == 0) {
                // A failed or empty fetch leaves the cached profiles and the active id untouched
                // and reports failure.
                return false;
            }

            // Replaces every local profile, so profiles removed on the server disappear locally.
            setPersistedProfiles(profilesFetch.getPayload());

            int currentProfileId = getProfileId();
            boolean isProfileIdInSet = false;

            BizProfile fallbackProfile = null;
            // getProfiles already filters by subscription. When the active id is not found, the
            // loop runs to the end, so the fallback is the last matching profile in ascending id
            // order. Example: profiles 3 (adult), 5 (kids) and 8 (adult), not kids-only, active id
            // 9 gives fallback 8.
            for (final BizProfile profileIter: getProfiles()) {
                if (SoldadorSubscription.isKidsOnly()) {
                    if (Boolean.TRUE.equals(profileIter.isProfileForKids())) {
                        fallbackProfile = profileIter;
                    }
                } else {
                    if (!Boolean.TRUE.equals(profileIter.isProfileForKids())) {
                        fallbackProfile = profileIter;
                    }
                }
                if (profileIter.getProfileId() == currentProfileId) {
                    isProfileIdInSet = true;
                    break;
                }
            }

            if (!isProfileIdInSet) {
                if (fallbackProfile != null) {
                    setProfileId(fallbackProfile.getProfileId());
                } else {
                    // With no profile matching the subscription kind, no profile is active.
                    setProfileId(-1);
                }
            }

            return true;
        }
    }

    @Override
    public boolean isActiveProfileForKids() {
        final BizProfile activeProfile = getActiveProfile();
        // When there is no active profile, or its kids flag is null, the answer comes from the
        // subscription.
        if (activeProfile!= null && activeProfile.isProfileForKids() != null) {
            return activeProfile.isProfileForKids();
        } else {
            return SoldadorSubscription.isKidsOnly();
        }
    }

    @Override
    public int getProfileId() {
        // The lazy load runs again on every call for as long as the loaded value stays -1 or
        // below.
        if (mActiveProfileId <= -1) {
            mActiveProfileId = sSPfileActiveProfileId.loadInt();
        }
        return mActiveProfileId;
    }

    @Override
    public BizProfile getActiveProfile() {
        return SoldadorRealm.execRealmTask(new RealmTask<BizProfile>() {
            @Override
            public boolean realmTaskWrapInTransaction() {
                // This is a read-only lookup, so no write transaction is opened.
                return false;
            }
            @Override
            public BizProfile realmTaskExec(Realm realm) {
                final DBprofile rprofile = realm
                    .where(DBprofile.class)
                    .equalTo("id", getProfileId())
                    .findFirst();
                if (rprofile != null) {
                    // Copies the row's fields into a plain BizProfile, so the result does not
                    // depend on the Realm instance staying open.
                    return getBizProfileShallowClone(rprofile);
                }
                return null;
            }
        });
    }

    @Override
    public void setProfileId(int profileId) {
        // The prior value is kept so the change actions fire only on a real change. Any negative
        // id, such as -5, is normalized to -1 and removes the stored value.
        final int initialProfileId = mActiveProfileId;
        mActiveProfileId = profileId;
        if (mActiveProfileId > -1) {
            sSPfileActiveProfileId.saveInt(mActiveProfileId);
        } else {
            mActiveProfileId = -1;
            sSPfileActiveProfileId.delete();
        }
        if (mActiveProfileId != initialProfileId) {
            StApi.execChangeProfileActions();
        }
    }

    @Override
    public List<BizProfile> getProfiles() {
        // The list is filled inside the task and returned directly; the task's own return value is
        // not used.
        final List<BizProfile> profileList = new ArrayList<>(7);
        SoldadorRealm.execRealmTask(new RealmTask<List<BizProfile>>() {
            @Override
            public boolean realmTaskWrapInTransaction() {
                return false;
            }
            @Override
            public List<BizProfile> realmTaskExec(Realm realm) {
                RealmQuery<DBprofile> query = realm.where(DBprofile.class);
                // Magazines-only users see only adult profiles and kids-only users see only kids
                // profiles; everyone else sees all profiles, ordered by id.
                if (SoldadorSubscription.isMagazinesOnly()) {
                    query = query.equalTo("for_kids", false);
                } else if (SoldadorSubscription.isKidsOnly()) {
                    query = query.equalTo("for_kids", true);
                }
                final RealmResults<DBprofile> rprofiles = query.findAllSorted("id", Sort.ASCENDING);
                for (final DBprofile rprofile: rprofiles) {
                    profileList.add(getBizProfileShallowClone(rprofile));
                }
                return profileList;
            }
        });
        return profileList;
    }

    @Override
    public void createProfile(BizProfile profile, final Run<Void, BizProfile> onCompletion) {
        final ApiPod apiPod = ApiPod.get();
        // The listener runs when the request completes, and the callback receives null on failure.
        apiPod.POSTprofiles(true, profile).addListener(deed -> {
            if (deed.isFailed() || !deed.hasPayload()) {
                onCompletion.r(null);
            } else {
                // The server's payload is both stored and turned into the returned BizProfile, so
                // the caller sees the server's values rather than its own input.
                SoldadorRealm.create(DBprofile.class, deed.getPayload());

                final BizProfile createdProfile = Reflective.getReflectiveInstance(
                    BizProfile.class, deed.getPayload(), null);
                onCompletion.r(createdProfile);
            }
        });
    }

    @Override
    public void updateProfile(BizProfile profile, final Run<Void, BizProfile> onCompletion) {
        final ApiPod apiPod = ApiPod.get();
        apiPod.PUTprofiles(true, profile).addListener(deed -> {
            if (deed.isFailed() || !deed.hasPayload()) {
                onCompletion.r(null);
            } else {
                SoldadorRealm.create(DBprofile.class, deed.getPayload());

                final BizProfile updatedProfile = Reflective.getReflectiveInstance(
                    BizProfile.class, deed.getPayload(), null);
                onCompletion.r(updatedProfile);
            }
        });
    }

    @Override
    public void deleteProfile(final int profileId, final Run<Void, Boolean> onCompletion) {
        final ApiPod apiPod = ApiPod.get();
        apiPod.DELETEprofiles(true, profileId).addListener(deed -> {
            if (deed.isFailed() || !deed.hasPayload()) {
                onCompletion.r(false);
            } else {
                // Deleting the active profile clears the active id, and no replacement is chosen
                // here.
                if (profileId == getProfileId()) {
                    setProfileId(-1);
                }
                SoldadorRealm.delete(DBprofile.class, profileId);
                // The server's Boolean is passed on as it came, after the local row has already
                // been deleted.
                onCompletion.r(deed.getPayload());
            }
        });
    }

    // ------------
    // Helper methods
    // ------------

    private static void setPersistedProfiles(JSONArray profilesJsonArray) {
        // Deleting all rows first ensures no stale profile survives alongside the new list.
        SoldadorRealm.deleteAll(DBprofile.class);
        SoldadorRealm.create(DBprofile.class, profilesJsonArray);
        if (StLog.LOG_ENABLED) {
            StLog.log(SoldadorProfileHandler.class,
                "profilesJsonArray.length()", profilesJsonArray.length(),
                "DBprofile.class.count", SoldadorRealm.readRealmId(DBprofile.class).size());
        }
    }

    /**
     * Reads each of the seven getters once into finals captured by an anonymous BizProfile, so
     * later changes to the source are not seen.
     */
    private static BizProfile getBizProfileShallowClone(BizProfile bizProfile) {

        final int profileId = bizProfile.getProfileId();
        final Boolean profileForKids = bizProfile.isProfileForKids();
        final String profileName = bizProfile.getProfileName();
        final String profileAvatarUrl = bizProfile.getProfileAvatarUrl();
        final String profileEmail = bizProfile.getProfileEmail();
        final Integer profileAge = bizProfile.getProfileAge();
        final Integer profileGender = bizProfile.getProfileGender();

        return new BizProfile() {
            @Override
            public int getProfileId() {
                return profileId;
            }
            @Override
            public Boolean isProfileForKids() {
                return profileForKids;
            }
            @Override
            public String getProfileName() {
                return profileName;
            }
            @Override
            public String getProfileAvatarUrl() {
                return profileAvatarUrl;
            }
            @Override
            public String getProfileEmail() {
                return profileEmail;
            }
            @Override
            public Integer getProfileAge() {
                return profileAge;
            }
            @Override
            public Integer getProfileGender() {
                return profileGender;
            }
        };
    }

}
