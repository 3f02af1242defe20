package com.lannevel.union.sdk;

import android.app.Application;

import com.g.is.AppReportEngine;
import com.g.is.HostConstants;
import com.g.is.TestEnv;
import com.g.is.stub.ReportServer;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.union.sdk.cache.AdListCache;
import com.lannevel.union.sdk.dispatch.AdCacheManager;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Starts the SDK as an app does: the report engine against the server stand-in, then AdUnionTool. */
public final class AdTestEnv {
    public static final long SLOT = 1001;

    public static ReportServer start(String settings) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ReportServer server = new ReportServer("127.0.0.1", 0);
        HostConstants.ApiHostConfig.apiHost = server.host();
        TestEnv.resetReporter();
        AppReportEngine.init(app, new AppReportEngine.ConfigBuilder().setProject("p").setLogStoreName("s").setChannel("c"));
        Map<String, String> appIds = new HashMap<>();
        for (String network : new String[]{"gdt", "tt", "ks", "noah", "adx", "ssp", "op", "smb"}) {
            appIds.put(network, network + "-app");
        }
        AdUnionTool.init(app, appIds);
        AdTool.getAdTool().getAdxManager().setSettings(new JSONObject(settings));
        AdCacheManager.rewardAds.clear();
        AdCacheManager.feedAds.clear();
        AdListCache.bannerAds.clear();
        return server;
    }

    /** The logged events of that name. */
    public static List<JSONObject> events(String name) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject event : TestEnv.loggedEvents()) {
            if (name.equals(event.getString("event_name"))) {
                found.add(event);
            }
        }
        return found;
    }
}
