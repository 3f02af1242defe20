/*
 * Returns a per-install identifier, made on the first call and kept in the d_data preferences.
 */
package report.base.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * An install id, made once and kept in the preferences.
 */
public class IdProvider {
    private static final String KEY = "report_sdk_install_id";

    /**
     * Synchronized, so two concurrent first calls cannot make and store two different ids.
     */
    public static synchronized String getId() {
        PrefUtil.init();
        SharedPreferences sp = PrefUtil.context.getSharedPreferences("d_data", Context.MODE_PRIVATE);
        String id = sp.getString(KEY, "");
        if (id.isEmpty()) {
            // A random UUID with its hyphens removed: 32 hex characters.
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY, id).apply();
        }
        return id;
    }
}
