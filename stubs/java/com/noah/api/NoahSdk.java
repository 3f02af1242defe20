/* Stand-in for the noah ad SDK (an ad service, not available here): start-up. */
package com.noah.api;

import android.app.Application;

public class NoahSdk {
    public static void init(Application app, NoahSdkConfig sdkConfig, GlobalConfig globalConfig) {
        if (app == null || sdkConfig == null || sdkConfig.appKey == null || sdkConfig.appKey.isEmpty()) {
            throw new IllegalArgumentException("app and app key are required");
        }
    }
}
