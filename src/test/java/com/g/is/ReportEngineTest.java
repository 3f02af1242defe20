/*
 * Runs the report engine under Robolectric against a local stub ReportServer. setUp points the API
 * host at the stub, clears the reporter's static state and publishes the application as the shared
 * context, in that order, before each test. The tests cover fetching and caching the upload token,
 * the fields each event carries, retrying the config request, reporting repeated unauthorized
 * sends, the AES round trip and signatures, reading the channel from the APK, and the carrier code
 * and IMEI lookups of DeviceInfo.
 */
package com.g.is;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.g.is.stub.ReportServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import report.base.util.IdProvider;
import sdk.device.state.DeviceStateHolder;

@RunWith(RobolectricTestRunner.class)
public class ReportEngineTest {
    private Application app;
    private ReportServer server;
    /**
     * Collects the type of each onUserEvent call. The list is synchronized so that additions from
     * other threads and the test's reads do not race.
     */
    private final List<Integer> userEvents = Collections.synchronizedList(new ArrayList<>());

    /**
     * A fixed user, so the report test can check how the session's values become event fields:
     * getUserId gives sm_id "sm-7", the first UserInfo value gives user_id "u-42", and the true
     * flag gives is_travel "true".
     */
    private final BaseUserSession session = new BaseUserSession() {
        @Override
        public String getUserId() {
            return "sm-7";
        }

        @Override
        public UserInfo getUserInfo() {
            return new UserInfo("u-42", "f", "2024-01-01", "y-1", true, "30");
        }

        @Override
        public void onUserEvent(int type, int result, String msg, String userId) {
            userEvents.add(type);
        }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port; host() then returns the address to set as
        // apiHost.
        server = new ReportServer("127.0.0.1", 0);
        HostConstants.ApiHostConfig.apiHost = server.host();
        // Cleared before each test because the reporter's statics outlive a test inside one
        // sandbox.
        TestEnv.resetReporter();
        // Makes this test's application the context that PrefUtil and AppContextHolder fall back
        // to.
        ContextProvider.setContext(app);
    }

    @After
    public void tearDown() {
        // Stopping the stub frees its port and threads between tests.
        server.stop();
    }

    /**
     * The smallest config the engine accepts. The first test shows that an empty project makes
     * init throw.
     */
    private AppReportEngine.ConfigBuilder builder() {
        return new AppReportEngine.ConfigBuilder().setProject("p").setLogStoreName("store")
                .setChannel("c1").setSdkVersion("2.0").setUserInfo(session);
    }

    private String cachedConfig() {
        // An empty string means no config has been stored yet.
        return app.getSharedPreferences("d_data", Context.MODE_PRIVATE).getString("report_sdk_sls_config", "");
    }

    @Test
    public void initObtainsTokenThenReusesCachedOne() throws Exception {
        AppReportEngine.init(app, builder());
        // Waits until the fetched config has been written to the preferences, which is the sign
        // the token request completed.
        TestEnv.await(() -> !cachedConfig().isEmpty());
        assertEquals(1, server.tokenRequests.get());
        // the token was applied: a send now succeeds and the session hears of no failure
        userEvents.clear();
        AppReportEngine.getInstance().report("after_token", null);
        assertTrue(userEvents.isEmpty());

        // Clears the statics but not the preferences, so the second init must find the cached
        // config rather than ask the stub again.
        TestEnv.resetReporter();
        AppReportEngine.init(app, builder());
        AppReportEngine.getInstance().report("cached", null);
        assertTrue(userEvents.isEmpty());
        // Still one request: the cached config was reused.
        assertEquals(1, server.tokenRequests.get());
        // what a failed send hands the session keeps no secret of the cached credentials
        JSONObject cached = new JSONObject(cachedConfig());
        assertFalse(SlsReporter.requestLog.toString().contains(cached.getString("access_key_secret")));
        assertFalse(SlsReporter.requestLog.toString().contains(cached.getString("token")));

        try {
            // The check runs after a valid init, so it exercises validation and not a first-run
            // path.
            AppReportEngine.init(app, builder().setProject(""));
            fail("an empty project must throw");
        } catch (RuntimeException e) {
            assertEquals("project is not null", e.getMessage());
        }
    }

    @Test
    public void reportPutsEventWithDeviceAndUserFields() throws Exception {
        AppReportEngine.init(app, builder());
        Map<String, String> params = new HashMap<>();
        params.put("slot", "9");
        AppReportEngine.getInstance().report("ad_show", params);
        AppReportEngine.getInstance().reportImmediately("ad_click", params);
        // An empty event name is expected to be dropped, so the log holds two events, not three.
        AppReportEngine.getInstance().report("", params);

        // Events are read back from log_data.dat, one JSON object per line, in the order they were
        // reported.
        List<JSONObject> events = TestEnv.loggedEvents();
        assertEquals(2, events.size());
        assertEquals("ad_show", events.get(0).getString("event_name"));
        assertEquals("ad_click", events.get(1).getString("event_name"));
        for (JSONObject event : events) {
            assertEquals("9", event.getString("slot"));
            assertEquals("com.lannevel.union.sdk", event.getString("package_name"));
            assertEquals("c1", event.getString("channel_name"));
            // The package name and version code are those of the application Robolectric provides
            // for this module.
            assertEquals("1", event.getString("version_code"));
            assertEquals("sm-7", event.getString("sm_id"));
            assertEquals("u-42", event.getString("user_id"));
            assertEquals("true", event.getString("is_travel"));
            // The install id is stable, so a fresh getId call must match the value already stamped
            // on each event.
            assertEquals(IdProvider.getId(), event.getString("ii"));
        }
    }

    @Test
    public void requestSlsConfigRetriesAfterFailureAndStoresConfig() throws Exception {
        int closedPort;
        // Binding and closing a socket yields a port that nothing listens on, so the first config
        // request fails to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        HostConstants.ApiHostConfig.apiHost = "127.0.0.1:" + closedPort;
        // An array, so the callback lambda can write results that the test reads afterwards.
        String[] keys = new String[3];
        SlsReporter.requestSlsConfig((id, secret, token) -> {
            keys[0] = id;
            keys[1] = secret;
            keys[2] = token;
        });
        // The failed attempt has finished once requestPending is false; the null key then shows
        // the callback was not given credentials.
        TestEnv.await(() -> !SlsReporter.requestPending);
        assertNull(keys[0]);

        // Pointing the host at the stub lets the later retry succeed.
        HostConstants.ApiHostConfig.apiHost = server.host();
        // the failure answers on OkHttp's thread: the clock moves on until its delayed retry has run
        TestEnv.await(() -> {
            // Each round moves the main looper's clock 500 ms on, so a retry posted there with a
            // delay eventually runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return keys[2] != null;
        });
        // The stored config holds the same three values that were handed to the callback.
        JSONObject stored = new JSONObject(cachedConfig());
        assertEquals(keys[0], stored.getString("access_key_id"));
        assertEquals(keys[1], stored.getString("access_key_secret"));
        assertEquals(keys[2], stored.getString("token"));
        // A successful fetch resets the attempt count to 0.
        assertEquals(0, SlsReporter.getRequestCount());
    }

    @Test
    public void tenUnauthorizedSendsReportOnceAndTellTheSession() throws Exception {
        SlsReporter.setRequestCount(6); // config attempts used up: no credentials arrive
        AppReportEngine.init(app, builder());
        // With no credentials, each of these nine sends fails and tells the session, giving nine
        // user events.
        for (int i = 0; i < 9; i++) {
            AppReportEngine.getInstance().report("e" + i, null);
        }
        assertEquals(9, userEvents.size());
        // The pause gives any early report time to reach the stub, so an empty list really shows
        // none was sent.
        Thread.sleep(200);
        assertTrue(server.reports.isEmpty());

        // The tenth failure is expected to send one report to the stub; the eleventh must not send
        // a second one.
        AppReportEngine.getInstance().report("e9", null);
        AppReportEngine.getInstance().report("e10", null);
        TestEnv.await(() -> server.reports.size() == 1);
        Thread.sleep(200);
        assertEquals(1, server.reports.size());
        assertEquals("LOG_PRODUCER_SEND_UNAUTHORIZED", new JSONObject(server.reports.get(0)).getString("resultCode"));
        // Every failure reaches the session: 9 earlier plus these 2 gives 11.
        assertEquals(11, userEvents.size());
    }

    @Test
    public void encryptDecryptAndSignature() {
        // The test sets both contexts itself, since it does not call init.
        ContextProvider.setContext(app);
        DeviceInfo.setAppContext(app);
        String text = "{\"sls_type\":\"own\"}";
        String encrypted = AesUtils.encrypt(text);
        // The ciphertext must differ from the input and decrypt back to it exactly.
        assertNotEquals(text, encrypted);
        assertEquals(text, AesUtils.decrypt(encrypted));

        String first = AesUtils.getSignature("a", "key", "alg", "data");
        // Signatures must be non-empty and change when only the data argument changes.
        String second = AesUtils.getSignature("a", "key", "alg", "data2");
        assertFalse(first.isEmpty());
        assertNotEquals(first, second);
    }

    @Test
    public void channelIsReadFromApkOrNoSign() throws Exception {
        File apk = new File(app.getPackageCodePath());
        // With no APK file at the code path, the expected channel is "no_sign".
        apk.delete();
        assertEquals("no_sign", ChannelHelper.getChannel(app));
        // The parent directory may not exist in the sandbox, so it is created before the zip is
        // written.
        apk.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // A META-INF/channel entry whose text is expected back as the channel.
            zip.putNextEntry(new ZipEntry("META-INF/channel"));
            zip.write("huawei".getBytes());
        }
        assertEquals("huawei", ChannelHelper.getChannel(app));
    }

    @Test
    public void deviceInfoCarrierCodeAndImeiPermission() {
        DeviceInfo.setAppContext(app);
        DeviceStateHolder state = DeviceStateHolder.getInstance();

        // The test writes operatorCode straight into the public field and expects two known codes
        // to map to short names and an unknown code to give an empty string.
        state.operatorCode = "46001";
        assertEquals("lt", DeviceInfo.getCarrierCode());
        state.operatorCode = "46007";
        assertEquals("yd", DeviceInfo.getCarrierCode());
        state.operatorCode = "31026";
        assertEquals("", DeviceInfo.getCarrierCode());

        // Clearing the cached IMEI and its requested flag makes getImei look the value up again.
        state.imei = null;
        state.imeiRequested = false;
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("861234567890123");
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        String[] declared = info.requestedPermissions;
        // With no declared permissions getImei is expected to give null; once the original list is
        // put back, it returns the shadow device id.
        info.requestedPermissions = new String[0];
        assertNull(DeviceInfo.getImei());
        info.requestedPermissions = declared;
        assertEquals("861234567890123", DeviceInfo.getImei());
    }
}
