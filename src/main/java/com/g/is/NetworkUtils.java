/*
 * Maps the active connection to a short lowercase label. It checks connectivity first, then Wi-Fi,
 * then mobile, and otherwise falls back to the platform's type name.
 */
package com.g.is;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * Returns "wifi", "mobile", another connected network's type name in lower case, or "none".
     */
    public static String getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // A network that exists but is not connected also reads as "none".
            if (info == null || !info.isConnected()) {
                return "none";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            }
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return "mobile";
            }
            return info.getTypeName().toLowerCase();
        } catch (Exception e) {
            // Any exception, such as a null connectivity service, gives "none" as well.
            return "none";
        }
    }
}
