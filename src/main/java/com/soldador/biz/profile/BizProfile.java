package com.soldador.biz.profile;

import com.soldador.biz.SoldadorBizUtil;
import com.soldador.support.reflective.ReflectiveNamespace;
import com.soldador.support.reflective.ReflectiveRequired;

import java.util.Comparator;

@ReflectiveNamespace("Profile")
public interface BizProfile {

    /**
     * Values used by getProfileGender.
     */
    int GENDER_MALE = 1;
    int GENDER_FEMALE = 2;

    /**
     * For comparing different profile objects that may have the same profile data.
     * For example two objects might have the same id but one might have an updated "profile_email".
     */
    public static final Comparator<BizProfile> COMPARATOR = (firstProfile, secondProfile) -> {
        // Returns -1 for any difference and 0 only when every field matches, so this works as an
        // equality test, not as an ordering for sorting.
        if(firstProfile.getProfileId() != secondProfile.getProfileId()) {
            return -1;
        }
        // Nullable fields are compared through SoldadorBizUtil.equals rather than with == or equals.
        if(!SoldadorBizUtil.equals(firstProfile.isProfileForKids(), secondProfile.isProfileForKids())) {
            return -1;
        }
        if(!SoldadorBizUtil.equals(firstProfile.getProfileName(), secondProfile.getProfileName())) {
            return -1;
        }
        if(!SoldadorBizUtil.equals(firstProfile.getProfileAvatarUrl(), secondProfile.getProfileAvatarUrl())) {
            return -1;
        }
        if(!SoldadorBizUtil.equals(firstProfile.getProfileEmail(), secondProfile.getProfileEmail())) {
            return -1;
        }
        if(!SoldadorBizUtil.equals(firstProfile.getProfileAge(), secondProfile.getProfileAge())) {
            return -1;
        }
        if(!SoldadorBizUtil.equals(firstProfile.getProfileGender(), secondProfile.getProfileGender())) {
            return -1;
        }
        return 0;
    };

    /**
     * Profile ids must be at least 1.
     */
    @ReflectiveRequired(hasMinimumNumber = true, minimumNumber = 1)
    public int getProfileId();

    @ReflectiveRequired
    public String getProfileName();

    @ReflectiveRequired
    public Boolean isProfileForKids();
    public String getProfileAvatarUrl();
    public String getProfileEmail();
    public Integer getProfileAge();

    public Integer getProfileGender();

}
