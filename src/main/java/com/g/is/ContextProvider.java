package com.g.is;

import android.content.Context;

/**
 * Holds the application context that AppReportEngine publishes during setup.
 */
public class ContextProvider {
    private static Context context;

    public static void setContext(Context context) {
        ContextProvider.context = context;
    }

    public static Context getContext() {
        return context;
    }
}
