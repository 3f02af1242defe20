package sdk.app.context;

import android.content.Context;

import com.g.is.ContextProvider;

/**
 * Application context for the report engine's callbacks, taken from ContextProvider when unset.
 */
public class AppContextHolder {
    public static Context appContext;
    private static final AppContextHolder instance = new AppContextHolder();

    public static AppContextHolder getInstance() {
        if (appContext == null) {
            appContext = ContextProvider.getContext();
        }
        return instance;
    }
}
