/* Stand-in for the adx exchange SDK (an ad service, not available here): the installed apps' names. */
package com.lannevel.adx.sdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;

public class AppListUtils {
    private static final AppListUtils instance = new AppListUtils();

    public static AppListUtils getInstance() {
        return instance;
    }

    public List<String> getInstalledPackageNames(Context context) {
        List<String> names = new ArrayList<>();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            names.add(info.packageName);
        }
        return names;
    }
}
