/*
 * Stand-in for the adx exchange SDK (an ad service, not available here): its entry point, which
 * holds the app's context and the manager that answers from the settings the app hands it.
 */
package com.lannevel.adx.sdk;

import android.content.Context;

public class AdTool {
    private static final AdTool adTool = new AdTool();
    private final AdxManager adxManager = new AdxManager();
    private Context context;

    public static AdTool getAdTool() {
        return adTool;
    }

    public static void init(Context context) {
        adTool.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public AdxManager getAdxManager() {
        return adxManager;
    }
}
