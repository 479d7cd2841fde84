/*
 * Stores one issue's reading progress as a Realm object: the issue, last page, last read time, a
 * hidden flag, creation and update times, and a sync state. Public getters and setters go through
 * realmGet$/realmSet$ accessors that read and write the fields.
 * ReadInfoOperationParam.updateReadInfo writes into it and ReadInfoPojo copies out of it.
 */
package com.soldador.datastore.readinfo;

import io.realm.ReadInfoRealmRealmProxyInterface;
import io.realm.RealmObject;

/**
 * ReadInfo Realm model.
 */
public class ReadInfoRealm extends RealmObject implements ReadInfoRealmRealmProxyInterface {

    /* Constants */
    public static final String ID_FIELD = "id";
    /**
     * Must equal the name of the issueId field below, because queries refer to it by this string.
     */
    public static final String ISSUE_ID_FIELD = "issueId";

    /* Members */
    private int id;
    /**
     * A fresh record starts at page 1 until setLastPage or updateReadInfo with a last_page key
     * replaces it.
     */
    private int lastPage = 1;
    /**
     * -1 in lastReadAt, createdAt and updatedAt marks a timestamp that has not been set; values
     * coming from ReadInfoOperationParam are in seconds.
     */
    private long lastReadAt = -1;
    private int issueId;
    /**
     * updateReadInfo sets this back to false on every call, so a hidden record becomes visible
     * again once it is updated.
     */
    private boolean hidden = false;
    private long createdAt = -1;
    private long updatedAt = -1;
    /**
     * Stays -1 until setSynchState is called; neither ReadInfoPojo nor updateReadInfo reads or
     * writes it.
     */
    private int synchState = -1;

    /* Public methods */
    public int getId() {
        return realmGet$id();
    }

    public void setId(int id) {
        realmSet$id(id);
    }

    public int getLastPage() {
        return realmGet$lastPage();
    }

    public void setLastPage(int lastPage) {
        realmSet$lastPage(lastPage);
    }

    public long getLastReadAt() {
        return realmGet$lastReadAt();
    }

    public void setLastReadAt(long lastReadAt) {
        realmSet$lastReadAt(lastReadAt);
    }

    public int getIssueId() {
        return realmGet$issueId();
    }

    public void setIssueId(int issueId) {
        realmSet$issueId(issueId);
    }

    public boolean isHidden() {
        return realmGet$hidden();
    }

    public void setHidden(boolean hidden) {
        realmSet$hidden(hidden);
    }

    public long getCreatedAt() {
        return realmGet$createdAt();
    }

    public void setCreatedAt(long createdAt) {
        realmSet$createdAt(createdAt);
    }

    public long getUpdatedAt() {
        return realmGet$updatedAt();
    }

    public void setUpdatedAt(long updatedAt) {
        realmSet$updatedAt(updatedAt);
    }

    public int getSynchState() {
        return realmGet$synchState();
    }

    public void setSynchState(int synchState) {
        realmSet$synchState(synchState);
    }

    /* Realm proxy accessors */
    @Override
    public long realmGet$createdAt() {
        // Each accessor here only reads or writes its own field; the public methods call them so
        // that a Realm proxy overriding them sees every access.
        return createdAt;
    }

    @Override
    public boolean realmGet$hidden() {
        return hidden;
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public int realmGet$issueId() {
        return issueId;
    }

    @Override
    public int realmGet$lastPage() {
        return lastPage;
    }

    @Override
    public long realmGet$lastReadAt() {
        return lastReadAt;
    }

    @Override
    public int realmGet$synchState() {
        return synchState;
    }

    @Override
    public long realmGet$updatedAt() {
        return updatedAt;
    }

    @Override
    public void realmSet$createdAt(long createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public void realmSet$hidden(boolean hidden) {
        this.hidden = hidden;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$issueId(int issueId) {
        this.issueId = issueId;
    }

    @Override
    public void realmSet$lastPage(int lastPage) {
        this.lastPage = lastPage;
    }

    @Override
    public void realmSet$lastReadAt(long lastReadAt) {
        this.lastReadAt = lastReadAt;
    }

    @Override
    public void realmSet$synchState(int synchState) {
        this.synchState = synchState;
    }

    @Override
    public void realmSet$updatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

}
