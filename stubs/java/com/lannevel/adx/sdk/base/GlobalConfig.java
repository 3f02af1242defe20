/* Stand-in for the adx exchange SDK (an ad service, not available here): the device's OAID. */
package com.lannevel.adx.sdk.base;

public class GlobalConfig {
    public static String oaid = "";

    public static String getOAID() {
        return oaid;
    }
}
