/* Stand-in for the noah ad SDK (an ad service, not available here): the app's SDK settings. */
package com.noah.api;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.telephony.TelephonyManager;

import java.net.NetworkInterface;
import java.util.List;

public class NoahSdkConfig {
    public String appKey;

    public static class Builder {
        private final NoahSdkConfig config = new NoahSdkConfig();

        public Builder setAppKey(String appKey) { config.appKey = appKey; return this; }
        public Builder setOuterSettings(NoahOuterSettings settings) { return this; }

        public NoahSdkConfig build() {
            return config;
        }
    }

    /** What the app lets the SDK read of the device. */
    public interface NoahOuterSettings {
        List<PackageInfo> getInstalledPackages(PackageManager packageManager, int flags);
        String getImei(TelephonyManager telephonyManager, int slot);
        String getDeviceId(TelephonyManager telephonyManager, int slot);
        byte[] getHardwareAddress(NetworkInterface networkInterface);
        String getMacAddress(WifiInfo wifiInfo);
        String getImei(TelephonyManager telephonyManager);
        String getDeviceId(TelephonyManager telephonyManager);
        String getOAID();
        String getOAID2();
        boolean grantOaidPermission();
    }
}
