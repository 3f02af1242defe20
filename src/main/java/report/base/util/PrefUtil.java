package report.base.util;

import android.content.Context;

import com.g.is.ContextProvider;

/**
 * The context whose preferences ("d_data") the report engine reads and writes.
 */
public class PrefUtil {
    public static Context context;

    /** Falls back to the published context when none was set. */
    public static void init() {
        if (context == null) {
            context = ContextProvider.getContext();
        }
    }
}
