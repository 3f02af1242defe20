package com.lannevel.union.sdk;

import android.app.Application;
import android.content.Context;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.union.sdk.bidding.BiddingNotifier;
import com.lannevel.union.sdk.utils.UnionActivityUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The ad layer's start: it keeps the application context and each network's app id, hands the
 * context to the adx SDK and to the activity tracker, and starts the noah SDK.
 */
public class AdUnionTool {
    private static AdUnionTool adTool;

    private final Application context;
    private final Map<String, String> appIds;

    private AdUnionTool(Application context, Map<String, String> appIds) {
        this.context = context;
        this.appIds = new HashMap<>(appIds);
    }

    /** appIds maps each network ("gdt", "tt", "ks", "noah", "adx", ...) to the app's id there. */
    public static void init(Application app, Map<String, String> appIds) {
        adTool = new AdUnionTool(app, appIds);
        AdTool.init(app);
        UnionActivityUtils.getInstance().register(app);
        BiddingNotifier.initSdk(app, adTool.getAppId("noah"));
    }

    public static AdUnionTool getAdTool() {
        return adTool;
    }

    public Context getContext() {
        return context;
    }

    public String getAppId(String network) {
        return appIds.get(network);
    }
}
