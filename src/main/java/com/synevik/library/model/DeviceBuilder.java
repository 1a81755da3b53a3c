/*
 * Fills a single Device through chained with... calls, each of which forwards to the matching
 * Device setter and returns this builder. The Device is created once in the constructor and build
 * hands back that same object, so calling build twice gives the same instance, and with... calls
 * made after build still change the device already returned. Only fields that have a with...
 * method here can be set this way; chat and user need Device's own setters.
 */
package com.synevik.library.model;

public class DeviceBuilder {

    /**
     * Final, so one builder is tied to one Device for its whole life.
     */
    private final Device device;

    public DeviceBuilder() {
        // Compiles because DeviceBuilder shares Device's package, where the package-private
        // constructor is visible.
        this.device = new Device();
    }

    public Device build() {
        return this.device;
    }

    public DeviceBuilder withDeviceTotalSpace(double value) {
        this.device.setDeviceTotalSpace(value);
        return this;
    }

    public DeviceBuilder withSessions(int value) {
        this.device.setSessions(value);
        return this;
    }

    /**
     * Takes a boxed Integer, so null is accepted and leaves the device without an id.
     */
    public DeviceBuilder withDeviceId(Integer value) {
        this.device.setDeviceId(value);
        return this;
    }

    public DeviceBuilder withLocale(String value) {
        this.device.setLocale(value);
        return this;
    }

    public DeviceBuilder withJailbroken(boolean value) {
        this.device.setJailbroken(value);
        return this;
    }

    public DeviceBuilder withDeviceFreeSpace(double value) {
        this.device.setDeviceFreeSpace(value);
        return this;
    }

    public DeviceBuilder withSecret(String value) {
        this.device.setSecret(value);
        return this;
    }

    public DeviceBuilder withPushEnabled(boolean value) {
        this.device.setPushEnabled(value);
        return this;
    }

    public DeviceBuilder withFirstLaunched(String value) {
        this.device.setFirstLaunched(value);
        return this;
    }

    public DeviceBuilder withDeviceFreeMemory(double value) {
        this.device.setDeviceFreeMemory(value);
        return this;
    }

    public DeviceBuilder withLastSigned(String value) {
        this.device.setLastSigned(value);
        return this;
    }

    public DeviceBuilder withTimeZone(String value) {
        this.device.setTimeZone(value);
        return this;
    }

    public DeviceBuilder withAppVersion(String value) {
        this.device.setAppVersion(value);
        return this;
    }

    public DeviceBuilder withDeviceManufacturer(String value) {
        this.device.setDeviceManufacturer(value);
        return this;
    }

    public DeviceBuilder withDeviceModel(String value) {
        this.device.setDeviceModel(value);
        return this;
    }

    public DeviceBuilder withNetwork(String value) {
        this.device.setNetwork(value);
        return this;
    }

    public DeviceBuilder withOsVersion(String value) {
        this.device.setOsVersion(value);
        return this;
    }

    public DeviceBuilder withBatteryLevel(String value) {
        this.device.setBatteryLevel(value);
        return this;
    }

    public DeviceBuilder withSdkVersion(String value) {
        this.device.setSdkVersion(value);
        return this;
    }

    public DeviceBuilder withDeviceName(String value) {
        this.device.setDeviceName(value);
        return this;
    }

    public DeviceBuilder withAppKey(String value) {
        this.device.setAppKey(value);
        return this;
    }
}
