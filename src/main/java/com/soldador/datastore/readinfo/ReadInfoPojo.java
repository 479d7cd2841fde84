/*
 * Takes a snapshot of a ReadInfoRealm: the constructor copies each field except synchState once,
 * and the val getters return those copies. Later changes to the Realm object do not show up in
 * this object.
 */
package com.soldador.datastore.readinfo;

/**
 * Read info POJO
 */
public class ReadInfoPojo {

    private int id;
    private int lastPage;
    private long lastReadAt;
    private int issueId;
    private long createdAt;
    private long updatedAt;
    private boolean hidden;

    /**
     * Constructor: Init POJO with Realm object
     */
    public ReadInfoPojo(ReadInfoRealm readInfoRealm) {
        // Dereferences readInfoRealm at once, so a null argument throws NullPointerException.
        this.id = readInfoRealm.getId();
        this.lastPage = readInfoRealm.getLastPage();
        this.lastReadAt = readInfoRealm.getLastReadAt();
        this.issueId = readInfoRealm.getIssueId();
        this.createdAt = readInfoRealm.getCreatedAt();
        this.updatedAt = readInfoRealm.getUpdatedAt();
        this.hidden = readInfoRealm.isHidden();
    }

    public int valId() {
        return id;
    }

    public int valLastPage() {
        return lastPage;
    }

    public long valLastReadAt() {
        return lastReadAt;
    }

    public int valIssueId() {
        return issueId;
    }

    public long valCreatedAt() {
        return createdAt;
    }

    public long valUpdatedAt() {
        return updatedAt;
    }

    public boolean isHidden() {
        return hidden;
    }
}
