/*
 * Holds device and app details for reports in one lazily made instance. getInstance fills it on
 * the first call made after the static appContext is set. Before that it hands out an instance
 * whose fields are still empty. The fields are public and mutable, so callers may read or
 * overwrite them directly.
 */
package sdk.device.state;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.g.is.NetworkUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Device and app details, collected from appContext once it is set.
 */
public class DeviceStateHolder {
    public static Context appContext;
    /**
     * Created on the first getInstance call; guarded by that method's class lock.
     */
    private static DeviceStateHolder instance;

    private boolean collected;
    public String operatorCode;
    public Object deviceId;
    public String appName;
    public int appVersionCode;
    public String appVersion;
    public String appKey;
    public String localIp;
    public String networkType;
    public String imei;
    public boolean imeiRequested;
    public String serialNumber;

    public static synchronized DeviceStateHolder getInstance() {
        if (instance == null) {
            instance = new DeviceStateHolder();
        }
        // Until appContext is set, each call checks again, so the details are collected on the
        // first call after it is set.
        if (!instance.collected && appContext != null) {
            instance.collect(appContext);
        }
        return instance;
    }

    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private void collect(Context context) {
        // Set first, so an exception later in collect cannot trigger a second collection on the
        // next getInstance call.
        collected = true;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a telephony service the operator code stays null.
        operatorCode = tm == null ? null : tm.getNetworkOperator();
        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            // If this block throws, the fields it has not reached yet keep their defaults: 0 for
            // the version code and null for the strings.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersionCode = info.versionCode;
            appVersion = info.versionName;
            ApplicationInfo app = context.getApplicationInfo();
            appName = String.valueOf(context.getPackageManager().getApplicationLabel(app));
            // Reads the app_key meta-data entry, or an empty string when the application has no
            // meta-data bundle or no such entry.
            appKey = app.metaData == null ? "" : app.metaData.getString("app_key", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        localIp = findLocalIp();
        networkType = NetworkUtils.getNetworkType(context);
        serialNumber = Build.SERIAL;
    }

    /**
     * Returns the first non-loopback IPv4 address in the order the interfaces are enumerated. It
     * returns an empty string when there is none or the lookup throws, including when no
     * interfaces are returned at all.
     */
    private static String findLocalIp() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }
}
