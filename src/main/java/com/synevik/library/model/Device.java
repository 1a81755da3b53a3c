/*
 * Holds a device's descriptive fields, including links to a Chat and a User, as plain get/set
 * state. The constructor is package-private, so code outside this package gets instances through
 * DeviceBuilder, which fills the fields through the setters below. Unlike Chat and User, Device is
 * not Parcelable. toString reports the scalar fields but not the linked chat or user.
 */
package com.synevik.library.model;

public class Device {
    /**
     * DeviceBuilder sets neither chat nor user, so both stay null until setChat or setUser is
     * called on the built device.
     */
    private Chat chat;

    private User user;

    /**
     * Defaults to 0 when never set.
     */
    private int sessions;

    private String locale;

    /**
     * Boxed, so getDeviceId returns null rather than 0 for a device whose id was never set.
     */
    private Integer deviceId;

    private String secret;

    private String deviceName;

    private String sdkVersion;

    private String appKey;

    /**
     * Kept as a String, not a number, so it is stored and printed exactly as given.
     */
    private String batteryLevel;

    private boolean pushEnabled;

    private boolean jailbroken;

    /**
     * The three double fields default to 0.0; no unit or range is checked, and values are stored
     * as given.
     */
    private double deviceFreeMemory;

    private double deviceFreeSpace;

    private double deviceTotalSpace;

    private String osVersion;

    private String network;

    private String deviceModel;

    private String deviceManufacturer;

    private String appVersion;

    private String timeZone;

    /**
     * Both this and firstLaunched are plain Strings; no date format is parsed or checked here, so
     * setLastSigned stores its text unchanged.
     */
    private String lastSigned;

    private String firstLaunched;

    /**
     * Package-private, so callers in other packages go through DeviceBuilder; all fields start at
     * Java defaults (null, 0, false, 0.0).
     */
    Device() {
    }

    public String getSecret() {
        return secret;
    }

    public void setDeviceTotalSpace(double value) {
        this.deviceTotalSpace = value;
    }

    public void setSessions(int value) {
        this.sessions = value;
    }

    public void setChat(Chat value) {
        this.chat = value;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    public void setSecret(String value) {
        this.secret = value;
    }

    public void setJailbroken(boolean value) {
        this.jailbroken = value;
    }

    public Integer getDeviceId() {
        return deviceId;
    }

    public void setDeviceFreeSpace(double value) {
        this.deviceFreeSpace = value;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setPushEnabled(boolean value) {
        this.pushEnabled = value;
    }

    public String getLocale() {
        return locale;
    }

    public void setDeviceFreeMemory(double deviceFreeMemory) {
        this.deviceFreeMemory = deviceFreeMemory;
    }

    public void setFirstLaunched(String value) {
        this.firstLaunched = value;
    }

    public int getSessions() {
        return sessions;
    }

    public void setLastSigned(String date) {
        this.lastSigned = date;
    }

    public String getFirstLaunched() {
        return firstLaunched;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getLastSigned() {
        return lastSigned;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setDeviceManufacturer(String deviceManufacturer) {
        this.deviceManufacturer = deviceManufacturer;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getDeviceManufacturer() {
        return deviceManufacturer;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getNetwork() {
        return network;
    }

    public void setBatteryLevel(String batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public double getDeviceTotalSpace() {
        return deviceTotalSpace;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public double getDeviceFreeSpace() {
        return deviceFreeSpace;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public double getDeviceFreeMemory() {
        return deviceFreeMemory;
    }

    public boolean isJailbroken() {
        return jailbroken;
    }

    public boolean isPushEnabled() {
        return pushEnabled;
    }

    public String getBatteryLevel() {
        return batteryLevel;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public User getUser() {
        return user;
    }

    public String getAppKey() {
        return appKey;
    }

    public Chat getChat() {
        return chat;
    }

    @Override
    public String toString() {
        // Lists every field except chat, user and appKey; values are concatenated directly, so
        // unset ones print as null, 0, false or 0.0.
        return "Device{" +
                "mSessions=" + sessions +
                ", mLocale='" + locale + '\'' +
                ", mDeviceId=" + deviceId +
                ", mSecret='" + secret + '\'' +
                ", mDeviceName='" + deviceName + '\'' +
                ", mSDKVersion='" + sdkVersion + '\'' +
                ", mBatteryLevel='" + batteryLevel + '\'' +
                ", mIsPushEnabled=" + pushEnabled +
                ", mIsJailbroken=" + jailbroken +
                ", mDeviceFreeMemory=" + deviceFreeMemory +
                ", mDeviceFreeSpace=" + deviceFreeSpace +
                ", mDeviceTotalSpace=" + deviceTotalSpace +
                ", mOsVersion='" + osVersion + '\'' +
                ", mNetwork='" + network + '\'' +
                ", mDeviceModel='" + deviceModel + '\'' +
                ", mDeviceManufacturer='" + deviceManufacturer + '\'' +
                ", mAppVersion='" + appVersion + '\'' +
                ", mTimeZone='" + timeZone + '\'' +
                ", mLastSigned='" + lastSigned + '\'' +
                ", mFirstLaunched='" + firstLaunched + '\'' +
                '}';
    }
}
