/*
 * Answers device, app and storage queries for the SDK, mostly by reading fields of the shared
 * DeviceStateHolder instance, Build constants or platform services. The carrier and device id are
 * derived from holder fields, with fixed fallbacks. The user agent goes through up to three
 * platform routes before it falls back to a fixed desktop-browser string. getImei queries the
 * telephony service at most once per holder and caches the answer there, and setAppContext stores
 * the context that getPackageName and getImei read.
 */
package com.g.is;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.UUID;

import sdk.device.state.DeviceStateHolder;

public class DeviceInfo {

    /**
     * Maps the holder's operator code by prefix to the short codes "yd", "lt" or "dx"; a null or
     * unmatched code gives "".
     */
    public static String getCarrierCode() {
        DeviceStateHolder state = DeviceStateHolder.getInstance();
        String carrier = "";
        if (null != state.operatorCode) {
            // startsWith is used, so a longer code that begins with one of these prefixes still
            // matches.
            if (state.operatorCode.startsWith("46000") || state.operatorCode.startsWith("46002") || state.operatorCode.startsWith("46007")) {
                // 中国移动
                carrier = "yd";
            } else if (state.operatorCode.startsWith("46001") || state.operatorCode.startsWith("46006")) {
                // 中国联通
                carrier = "lt";
            } else if (state.operatorCode.startsWith("46003")) {
                // 中国电信
                carrier = "dx";
            }
        }
        return carrier;
    }

    public static String getDeviceId() {
        DeviceStateHolder state = DeviceStateHolder.getInstance();
        String deviceId = "";
        // A null id gives the marker "device_id_not_init".
        if (state.deviceId == null) {
            deviceId = "device_id_not_init";
        } else {
            // If toString throws, the exception is swallowed and "" is returned.
            try {
                deviceId = state.deviceId.toString();
            } catch (Exception e) {
            }
        }
        return deviceId;
    }

    public static String getUserAgent(Context context) {
        return getWebUserAgent(context);
    }

    public static String getWebUserAgent(Context context) {
        String userAgent = "Mozilla/5.0 (compatible; MSIE 10.0; Windows NT 6.1; WOW64; Trident/6.0)";
        try {
            // From API 17 the static default user agent is used; if that call throws, the fixed
            // string is returned without trying the older routes below.
            if (Build.VERSION.SDK_INT >= 17) {
                return DeviceInfo.SystemUserAgent.getSystemUserAgent(context);
            }
        } catch (Exception ex) {
            return userAgent;
        }
        try {
            // Below API 17 the hidden WebSettings(Context, WebView) constructor is reached by
            // reflection and built with a null WebView.
            Constructor<WebSettings> declaredConstructor = WebSettings.class.getDeclaredConstructor(Context.class, WebView.class);
            declaredConstructor.setAccessible(true);
            try {
                return declaredConstructor.newInstance(context, null).getUserAgentString();
            } finally {
                // finally restores accessibility whether or not newInstance succeeded.
                declaredConstructor.setAccessible(false);
            }
        } catch (Exception ex) {
            try {
                // As a last resort a WebView is built; if that also fails, the fixed string set
                // above is returned.
                userAgent = new WebView(context).getSettings().getUserAgentString();
            } catch (Exception ex2) {
            }
        }
        return userAgent;
    }

    public static String getEscapedUserAgent(Context context) {
        String agent = getUserAgent(context);
        try {
            StringBuffer sb = new StringBuffer();
            for (int i = 0, len = agent.length(); i < len; i++) {
                char c = agent.charAt(i);
                if (c > 31 && c < 127) {
                    sb.append(c);
                } else {
                    sb.append(String.format("\\u%04x", (int) c));
                }
            }
            agent = sb.toString();
        } catch (Exception ex) {
        }
        return agent;
    }

    public static class SystemUserAgent {
        public static String getSystemUserAgent(Context context) {
            return WebSettings.getDefaultUserAgent(context);
        }
    }

    public static String generateUuid() {
        DeviceStateHolder.getInstance();
        // A random UUID with its hyphens removed, giving 32 hex characters.
        return UUID.randomUUID().toString().trim().replaceAll("-", "");
    }

    public static byte[] hexToBytes(String hex) {
        byte[] data = new byte[hex.length() / 2];
        char[] chars = hex.toCharArray();
        int[] temp = new int[2];
        // Each pair of characters becomes one byte, high nibble first, so the array holds half as
        // many bytes as the string has characters.
        for (int i = 0, byteIndex = 0; i < chars.length; i += 2, byteIndex++) {
            for (int ci = 0; ci < 2; ci++) {
                if (chars[i + ci] >= '0' && chars[i + ci] <= '9') {
                    temp[ci] = chars[i + ci] - '0';
                } else if (chars[i + ci] >= 'A' && chars[i + ci] <= 'F') {
                    temp[ci] = chars[i + ci] - 'A' + 10;
                } else if (chars[i + ci] >= 'a' && chars[i + ci] <= 'f') {
                    temp[ci] = chars[i + ci] - 'a' + 10;
                }
            }
            // Example: "a3" gives temp 10 and 3, and (10 << 4) | 3 = 0xA3, stored as byte -93.
            temp[0] = (temp[0] & 0xf) << 4;
            temp[1] = (temp[1] & 0xf);
            data[byteIndex] = (byte) (temp[0] | temp[1]);
        }
        return data;
    }

    public static String getPackageName() {
        DeviceStateHolder.getInstance();
        // Reads the static context set through setAppContext.
        return DeviceStateHolder.appContext.getPackageName();
    }

    public static String getAppName() {
        return DeviceStateHolder.getInstance().appName;
    }

    public static int getAppVersionCode() {
        return DeviceStateHolder.getInstance().appVersionCode;
    }

    public static String getAppVersion() {
        return DeviceStateHolder.getInstance().appVersion;
    }

    public static String getAppKey() {
        return DeviceStateHolder.getInstance().appKey;
    }

    public static String getLocalIp() {
        return DeviceStateHolder.getInstance().localIp;
    }

    public static String getAvailableStorage(Context context) {
        String size = "";
        try {
            StatFs internalStatFs = new StatFs(Environment.getDataDirectory().getPath());
            long internalBlockSize = internalStatFs.getAvailableBlocksLong();
            // Free bytes are available blocks times block size, e.g. 1000 blocks of 4096 bytes is
            // 4,096,000 bytes.
            long internalBytesAvailable = internalBlockSize * internalStatFs.getBlockSizeLong();
            long externalBytesAvailable = 0;
            // External storage is added only when the holder reports it available.
            if (DeviceStateHolder.isExternalStorageAvailable()) {
                File externalDirectory = Environment.getExternalStorageDirectory();
                StatFs externalStatFs = new StatFs(externalDirectory.getPath());
                long externalBlockSize = externalStatFs.getAvailableBlocksLong();
                externalBytesAvailable = externalBlockSize * externalStatFs.getBlockSizeLong();
            }
            long wholeSize = internalBytesAvailable + externalBytesAvailable;
            // Formatted for display with the context's locale, e.g. "3.91 GB"; any exception
            // leaves the result "".
            size = Formatter.formatFileSize(context, wholeSize);
        } catch (Exception ex) {

        }
        return size;
    }

    public static String getTotalStorage(Context context) {
        long wholeSize;
        StatFs internalStatFs = new StatFs(Environment.getDataDirectory().getPath());
        long internalBlockSize = internalStatFs.getBlockSizeLong();
        // Same sum as getAvailableStorage but over total block counts; there is no catch here, so
        // StatFs errors reach the caller.
        long internalBytesAvailable = internalBlockSize * internalStatFs.getBlockCountLong();
        long externalBytesAvailable = 0;
        if (DeviceStateHolder.isExternalStorageAvailable()) {
            File externalDirectory = Environment.getExternalStorageDirectory();
            StatFs externalStatFs = new StatFs(externalDirectory.getPath());
            externalBytesAvailable = externalStatFs.getBlockSizeLong() * externalStatFs.getBlockCountLong();
        }
        wholeSize = internalBytesAvailable + externalBytesAvailable;
        return Formatter.formatFileSize(context, wholeSize);
    }

    public static String getNetworkType() {
        return DeviceStateHolder.getInstance().networkType;
    }

    public static String getOsVersion() {
        DeviceStateHolder.getInstance();
        return Build.VERSION.RELEASE;
    }

    public static String getManufacturer() {
        DeviceStateHolder.getInstance();
        return Build.MANUFACTURER;
    }

    public static String getBrand() {
        DeviceStateHolder.getInstance();
        return Build.BRAND;
    }

    public static String getModel() {
        DeviceStateHolder.getInstance();
        return Build.MODEL;
    }

    public static String getImei() {
        DeviceStateHolder instance = DeviceStateHolder.getInstance();
        try {
            // Uses the static context set through setAppContext.
            PackageManager pm = DeviceStateHolder.appContext.getPackageManager();
            Context context = DeviceStateHolder.appContext;
            String packageName;
            try {
                PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
                packageName = packageInfo.packageName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // If the package lookup fails, the permission check runs against "".
                packageName = "";
            }
            boolean permission = (PackageManager.PERMISSION_GRANTED == pm.checkPermission(Manifest.permission.READ_PHONE_STATE, packageName));
            // The device is queried only with READ_PHONE_STATE granted, no cached IMEI and no
            // earlier attempt.
            if (permission && TextUtils.isEmpty(instance.imei) && !instance.imeiRequested) {
                // The flag is set before the call, so a throwing getDeviceId is not retried on
                // later calls.
                instance.imeiRequested = true;
                TelephonyManager telephonyManager = (TelephonyManager) DeviceStateHolder.appContext.getSystemService(Context.TELEPHONY_SERVICE);
                instance.imei = telephonyManager.getDeviceId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns the cached value, which stays null while the permission is missing.
        return instance.imei;
    }

    public static String getSerialNumber() {
        return DeviceStateHolder.getInstance().serialNumber;
    }

    public static void setAppContext(Context context) {
        // getPackageName and getImei read this static field.
        DeviceStateHolder.appContext = context;
    }

    public static String getUnknownModel() {
        DeviceStateHolder.getInstance();
        // Returns the fixed marker string exactly as spelled here.
        return "unknow";
    }

    public static String getUnknownValue() {
        DeviceStateHolder.getInstance();
        return "unknow";
    }

    public static String getEmptyValue() {
        DeviceStateHolder.getInstance();
        return "";
    }
}
