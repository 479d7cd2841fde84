/*
 * Account details carried in API responses: remaining free time, the subscription type in full and
 * simple form, channel, a list of magazine language strings and per-language display data. The
 * nested MagazineLanguages holds one optional entry for each of en, sv, es and ca. Each entry is a
 * MagazineLanguage with a flag string and a name. All members are plain fields with getters and
 * setters and no logic.
 */
package com.soldador.api.model.global;

import java.util.List;

public class UserInfo {

    /**
     * Primitive long, so an absent value reads as 0.
     */
    private long freeTimeLeft;
    private String subscriptionType;
    private String simpleSubscriptionType;
    private String channel;
    /**
     * Plain string list, separate from availableMagazineLanguages; nothing here links the two.
     */
    private List<String> magazineLanguages;
    private MagazineLanguages availableMagazineLanguages;

    public long getFreeTimeLeft() {
        return freeTimeLeft;
    }

    public void setFreeTimeLeft(long freeTimeLeft) {
        this.freeTimeLeft = freeTimeLeft;
    }

    public String getSubscriptionType() {
        return subscriptionType;
    }

    public void setSubscriptionType(String subscriptionType) {
        this.subscriptionType = subscriptionType;
    }

    public String getSimpleSubscriptionType() {
        return simpleSubscriptionType;
    }

    public void setSimpleSubscriptionType(String simpleSubscriptionType) {
        this.simpleSubscriptionType = simpleSubscriptionType;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public List<String> getMagazineLanguages() {
        return magazineLanguages;
    }

    public void setMagazineLanguages(List<String> magazineLanguages) {
        this.magazineLanguages = magazineLanguages;
    }

    public MagazineLanguages getAvailableMagazineLanguages() {
        return availableMagazineLanguages;
    }

    public void setAvailableMagazineLanguages(MagazineLanguages availableMagazineLanguages) {
        this.availableMagazineLanguages = availableMagazineLanguages;
    }

    /**
     * Each language is a named field rather than a map key, so supporting another language needs a
     * new field, getter and setter here. Any of the four may be null.
     */
    public static class MagazineLanguages {
        private MagazineLanguage en;
        private MagazineLanguage sv;
        private MagazineLanguage es;
        private MagazineLanguage ca;

        public MagazineLanguages() {}

        public MagazineLanguage getEn() {
            return en;
        }

        public void setEn(MagazineLanguage en) {
            this.en = en;
        }

        public MagazineLanguage getSv() {
            return sv;
        }

        public void setSv(MagazineLanguage sv) {
            this.sv = sv;
        }

        public MagazineLanguage getEs() {
            return es;
        }

        public void setEs(MagazineLanguage es) {
            this.es = es;
        }

        public MagazineLanguage getCa() {
            return ca;
        }

        public void setCa(MagazineLanguage ca) {
            this.ca = ca;
        }
    }

    /**
     * Display data for one language; flag and name are plain strings with no format check.
     */
    public static class MagazineLanguage {
        private String flag;
        private String name;

        public MagazineLanguage() {}

        public String getFlag() {
            return flag;
        }

        public void setFlag(String flag) {
            this.flag = flag;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

}
