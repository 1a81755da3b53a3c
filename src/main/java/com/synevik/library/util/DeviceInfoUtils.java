package com.synevik.library.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.synevik.library.core.Logger;
import com.synevik.library.model.Device;

import java.io.File;
import java.util.TimeZone;

/**
 * Fills the environment part of a Device from the Android APIs: names, versions, battery, network,
 * time zone, memory and storage (in megabytes), root state and the time of this run. Each call
 * counts one more session.
 */
public class DeviceInfoUtils {

    private static final double MEGABYTE = 1024 * 1024;

    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su"};

    public static void fill(Context context, Device device) {
        device.setDeviceName(Build.DEVICE);
        device.setDeviceModel(Build.MODEL);
        device.setDeviceManufacturer(Build.MANUFACTURER);
        device.setOsVersion(Build.VERSION.RELEASE);
        device.setSdkVersion(String.valueOf(Build.VERSION.SDK_INT));
        device.setAppVersion(getAppVersion(context));
        device.setBatteryLevel(getBatteryLevel(context));
        device.setNetwork(getNetwork(context));
        device.setTimeZone(TimeZone.getDefault().getID());
        device.setLocale(context.getResources().getConfiguration().locale.toString());

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        device.setDeviceFreeMemory(memoryInfo.availMem / MEGABYTE);

        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        device.setDeviceFreeSpace(statFs.getAvailableBytes() / MEGABYTE);
        device.setDeviceTotalSpace(statFs.getTotalBytes() / MEGABYTE);

        device.setJailbroken(isRooted());
        device.setLastSigned(DateUtils.format(System.currentTimeMillis()));
        device.setSessions(device.getSessions() + 1);
    }

    private static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(e);
            return null;
        }
    }

    /**
     * Percent from the sticky battery broadcast, e.g. "85"; null when the system has not sent one.
     */
    private static String getBatteryLevel(Context context) {
        Intent batteryStatus = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryStatus == null) {
            return null;
        }
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        return String.valueOf(level * 100 / scale);
    }

    /**
     * Type name of the active network ("WIFI", "MOBILE", ...), or null when offline.
     */
    private static String getNetwork(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected() ? networkInfo.getTypeName() : null;
    }

    /**
     * Test-keys builds and an su binary on the usual paths count as rooted.
     */
    private static boolean isRooted() {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
