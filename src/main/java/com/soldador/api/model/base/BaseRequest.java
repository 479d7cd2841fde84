/*
 * Common request fields for session, device, app version, push token, profile and channel. They
 * can only be set, because there are no getters. The protected fields are read directly by
 * subclasses or by anything that serializes the object field by field.
 */
package com.soldador.api.model.base;

public class BaseRequest {

    protected String papertonUid;
    protected String papertonToken;
    protected String papertonConnectionType;
    /**
     * The int fields papertonDevice and profileId hold 0 until set, while the String fields stay
     * null.
     */
    protected int papertonDevice;
    protected String papertonAppVersion;
    protected String pushToken;
    protected String deviceName;
    protected String deviceUid;
    protected int profileId;
    protected String channel;

    public void setPapertonUid(String papertonUid) {
        this.papertonUid = papertonUid;
    }

    public void setPapertonToken(String papertonToken) {
        this.papertonToken = papertonToken;
    }

    public void setPapertonConnectionType(String papertonConnectionType) {
        this.papertonConnectionType = papertonConnectionType;
    }

    public void setPapertonDevice(int papertonDevice) {
        this.papertonDevice = papertonDevice;
    }

    public void setPapertonAppVersion(String papertonAppVersion) {
        this.papertonAppVersion = papertonAppVersion;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceUid(String deviceUid) {
        this.deviceUid = deviceUid;
    }

    public void setProfileId(int profileId) {
        this.profileId = profileId;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

}
