/*
 * Sends app events to Alibaba Cloud Log Service through a LogProducerClient. init creates the
 * single instance and runs setup, which checks the builder, hands the context to AesUtils,
 * ContextProvider, PrefUtil and DeviceInfo, builds the producer and then calls ensureToken.
 * ensureToken either reuses SLS credentials cached in SharedPreferences or asks SlsReporter for
 * new ones, and both paths reach updateCredentials through peekInstance. report and
 * reportImmediately build one log per event from caller parameters plus device, app and
 * user-session fields. The producer callback passes failed sends to SlsReporter and to the user
 * session.
 */
package com.g.is;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.aliyun.sls.android.producer.LogProducerCallback;
import com.aliyun.sls.android.producer.LogProducerClient;
import com.aliyun.sls.android.producer.LogProducerConfig;
import com.aliyun.sls.android.producer.LogProducerException;
import com.aliyun.sls.android.producer.LogProducerResult;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;

import report.base.util.IdProvider;
import report.base.util.PrefUtil;

public class AppReportEngine {
    private static AppReportEngine instance;
    private static final String TAG = "AppReportEngine";

    /**
     * Null until setup runs; report reads the package name, network type and storage sizes through
     * it.
     */
    private Context appContext;
    /**
     * Assigned in setup before initProducer, which reads the project and logstore from it; report
     * reads channel and sdkVersion.
     */
    public ConfigBuilder config;
    /**
     * Stays null if LogProducerConfig throws in initProducer, and then report and
     * reportImmediately return without sending.
     */
    private LogProducerClient producerClient;
    /**
     * Kept so that updateCredentials can push new keys into the running producer after a token
     * refresh.
     */
    private LogProducerConfig producerConfig;

    /**
     * Throws RuntimeException when the context or builder is null or when the project or logstore
     * name is empty; an empty channel is only logged. The context is handed to the helper classes
     * before initProducer and ensureToken because needsTokenRefresh reads preferences through
     * PrefUtil.context.
     */
    private void setup(Context context, ConfigBuilder cBuilder) {
        if (context == null) {
            throw new RuntimeException("context is not null");
        }else if(cBuilder == null){
            throw new RuntimeException("cBuilder is not null");
        }
        AesUtils.getInstance().setContext(context);
        Log.i(TAG, "context :" + context.hashCode());
        appContext = context;
        ContextProvider.setContext(appContext);
        Log.i(TAG, "mContext :" + appContext.hashCode());
        PrefUtil.context = appContext;
        if (PrefUtil.context == null) {
            Log.d("Marlow", "SPUtil.context=" + PrefUtil.context);
            PrefUtil.context = ContextProvider.getContext();
            Log.d("Marlow", "SPUtil.context2=" + PrefUtil.context.hashCode());
        }
        DeviceInfo.setAppContext(context);

        this.config = cBuilder;
        if (TextUtils.isEmpty(config.channel)) {
            Log.i(TAG, "channel is null");
        }
        if (TextUtils.isEmpty(ConfigBuilder.getProject(cBuilder))) {
            throw new RuntimeException("project is not null");
        }
        if (TextUtils.isEmpty(ConfigBuilder.getLogStoreName(cBuilder))) {
            throw new RuntimeException("logStoreName is not null");
        }
        // initProducer must come before ensureToken, because updateCredentials does nothing while
        // producerConfig is null and cached credentials would then be dropped.
        initProducer(context);
        ensureToken();
        Log.i(TAG, "AppReportEngine init successfully");
    }

    /**
     * 检查缓存中的 SLS 配置是否需要刷新。
     *
     * @return true 表示需要刷新，false 表示缓存可用
     */
    public boolean needsTokenRefresh() {
        // Returns true when the cache is missing, cannot be parsed, is expired, or lacks a key id,
        // secret or token; any exception also yields true.
        try {
            PrefUtil.init();
            SharedPreferences sp = PrefUtil.context.getSharedPreferences("d_data", Context.MODE_PRIVATE);
            String cachedJson = sp.getString("report_sdk_sls_config", "");
            if (TextUtils.isEmpty(cachedJson)) {
                return true;
            }
            JSONObject json = new JSONObject(cachedJson);
            String keyId = json.optString("access_key_id");
            String secretKey = json.optString("access_key_secret");
            String tokenStr = json.optString("token");
            // optLong gives 0 for a missing field. Both values are copied into SlsReporter statics
            // even when this method later returns true.
            long currentTime = json.optLong("current_time");
            long tokenExpireTime = json.optLong("token_expire_time");
            SlsReporter.serverTime = currentTime;
            SlsReporter.tokenExpireTime = tokenExpireTime;
            Log.d(SlsReporter.logTag, "token_expire_time:" + tokenExpireTime + " current_time:" + currentTime);
            // Expiry is judged on the sum of the cached server time and the expire time, for
            // example 1000 + 3600 = 4600.
            boolean expired = SlsReporter.isTimestampExpired(SlsReporter.serverTime + SlsReporter.tokenExpireTime);
            if (expired || TextUtils.isEmpty(keyId) || TextUtils.isEmpty(secretKey) || TextUtils.isEmpty(tokenStr)) {
                return true;
            }
            try {
                // requestLog is later serialised and handed to the user session when a send fails,
                // so it names the cached key id and keeps the secret and token out.
                SlsReporter.requestLog.put("slsCache", keyId);
                // peekInstance is used so that a call made before init does not create an engine
                // with no producer.
                AppReportEngine engine = AppReportEngine.peekInstance();
                if (engine != null) {
                    engine.updateCredentials(keyId, secretKey, tokenStr);
                }
            } catch (Exception ignored) {
            }
            return false;
        } catch (Exception ignored) {
            return true;
        }
    }

    /**
     * 上报埋点事件。
     *
     * @param eventName 事件名称
     * @param params    事件参数键值对，可为 null。
     */
    public void report(String eventName, Map<String, String> params) {
        // Every exception is caught and printed, so a caller never learns that an event was
        // dropped. The config refresh runs before the early return.
        try {
            SlsReporter.refreshSlsConfigIfExpired();
            // Events are dropped without notice until initProducer has built a client, and also
            // when eventName is empty.
            if (producerClient == null || TextUtils.isEmpty(eventName)) {
                return;
            }
            com.aliyun.sls.android.producer.Log log = new com.aliyun.sls.android.producer.Log();
            log.putContent("event_name", eventName);
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // The empty-string concatenation turns a null value into the text "null".
                    // Caller parameters are added first, so a key such as timestamp is put again
                    // later with the SDK's own value.
                    log.putContent(entry.getKey(), "" + entry.getValue());
                }
            }
            // report_id and event_id each receive their own fresh UUID.
            log.putContent("report_id", DeviceInfo.generateUuid());
            String emptyValue = DeviceInfo.getEmptyValue();
            // When the getter returns null, getBytes throws, the exception is caught and the
            // unencoded null is put instead.
            try {
                emptyValue = Base64.encodeToString(emptyValue.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            } catch (Exception ignored) {
            }
            log.putContent("madr", emptyValue);
            log.putContent("ii", IdProvider.getId());
            String appKey = DeviceInfo.getAppKey();
            try {
                appKey = Base64.encodeToString(appKey.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            } catch (Exception ignored) {
            }
            log.putContent("aid", appKey);
            log.putContent("device_id", DeviceInfo.getDeviceId());
            // These keys are the field names the service receives, and several carry other
            // getters' values: version_name holds the network type, cpu_info the app name,
            // cpu_core_num the local IP, display_metrics the app version, and total_ram the serial
            // number, which device_serial also carries.
            log.putContent("version_name", DeviceInfo.getNetworkType());
            log.putContent("version_code", DeviceInfo.getAppVersionCode());
            log.putContent("phone_model", DeviceInfo.getModel());
            log.putContent("phone_brand", DeviceInfo.getBrand());
            log.putContent("phone_manufacturer", DeviceInfo.getManufacturer());
            log.putContent("system_version", DeviceInfo.getOsVersion());
            log.putContent("cpu_info", DeviceInfo.getAppName());
            log.putContent("cpu_core_num", DeviceInfo.getLocalIp());
            log.putContent("total_ram", DeviceInfo.getSerialNumber());
            log.putContent("display_metrics", DeviceInfo.getAppVersion());
            String unknownValue = DeviceInfo.getUnknownValue();
            try {
                unknownValue = Base64.encodeToString(unknownValue.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            } catch (Exception ignored) {
            }
            log.putContent("wmr", unknownValue);
            log.putContent("device_serial", DeviceInfo.getSerialNumber());
            log.putContent("network_operator", DeviceInfo.getCarrierCode());
            log.putContent("network_type", NetworkUtils.getNetworkType(appContext));
            log.putContent("remain_capacity", DeviceInfo.getAvailableStorage(appContext));
            log.putContent("total_capacity", DeviceInfo.getTotalStorage(appContext));
            log.putContent("channel_name", config.channel);
            log.putContent("package_name", appContext.getPackageName());
            log.putContent("sdk_version", config.sdkVersion);
            log.putContent("timestamp", String.valueOf(System.currentTimeMillis()));
            log.putContent("event_id", DeviceInfo.generateUuid());
            // User fields are added only when the builder has a session. The inner try means a
            // failure on one nested field skips the rest of them, but the event is still sent.
            if (ConfigBuilder.getUserInfo(config) != null) {
                log.putContent("oaid", ConfigBuilder.getUserInfo(config).getAccessToken());
                log.putContent("sm_id", ConfigBuilder.getUserInfo(config).getUserId());
                if (ConfigBuilder.getUserInfo(config).getUserInfo() != null) {
                    try {
                        log.putContent("user_id", ConfigBuilder.getUserInfo(config).getUserInfo().getUserId());
                        log.putContent("gender", ConfigBuilder.getUserInfo(config).getUserInfo().getGender());
                        log.putContent("create_time", ConfigBuilder.getUserInfo(config).getUserInfo().getCreateTime());
                        log.putContent("yid", ConfigBuilder.getUserInfo(config).getUserInfo().getYid());
                        log.putContent("is_travel", "" + ConfigBuilder.getUserInfo(config).getUserInfo().getIsTravel());
                        log.putContent("age", ConfigBuilder.getUserInfo(config).getUserInfo().getAge());
                    } catch (Exception ignored) {
                    }
                }
            }

            // Hard-coded and separate from config.sdkVersion, which is sent as sdk_version.
            log.putContent("report_sdk_ver", "1.1.9");

            // Queues the log; the producer sends it in batches as configured in initProducer.
            producerClient.addLog(log);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds exactly the same fields as report, so a field change must be made in both. The only
     * difference is the second argument of 1 passed to addLog.
     */
    public void reportImmediately(String eventName, Map<String, String> params) {
        try {
            SlsReporter.refreshSlsConfigIfExpired();
            if (producerClient == null || TextUtils.isEmpty(eventName)) {
                return;
            }
            com.aliyun.sls.android.producer.Log log = new com.aliyun.sls.android.producer.Log();
            log.putContent("event_name", eventName);
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    log.putContent(entry.getKey(), "" + entry.getValue());
                }
            }
            log.putContent("report_id", DeviceInfo.generateUuid());
            String emptyValue = DeviceInfo.getEmptyValue();
            try {
                emptyValue = Base64.encodeToString(emptyValue.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            } catch (Exception ignored) {
            }
            log.putContent("madr", emptyValue);
            log.putContent("ii", IdProvider.getId());
            String appKey = DeviceInfo.getAppKey();
            try {
                appKey = Base64.encodeToString(appKey.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            } catch (Exception ignored) {
            }
            log.putContent("aid", appKey);
            log.putContent("device_id", DeviceInfo.getDeviceId());
            log.putContent("version_name", DeviceInfo.getNetworkType());
            log.putContent("version_code", DeviceInfo.getAppVersionCode());
            log.putContent("phone_model", DeviceInfo.getModel());
            log.putContent("phone_brand", DeviceInfo.getBrand());
            log.putContent("phone_manufacturer", DeviceInfo.getManufacturer());
            log.putContent("system_version", DeviceInfo.getOsVersion());
            log.putContent("cpu_info", DeviceInfo.getAppName());
            log.putContent("cpu_core_num", DeviceInfo.getLocalIp());
            log.putContent("total_ram", DeviceInfo.getSerialNumber());
            log.putContent("display_metrics", DeviceInfo.getAppVersion());
            String unknownValue = DeviceInfo.getUnknownValue();
            try {
                unknownValue = Base64.encodeToString(unknownValue.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            } catch (Exception ignored) {
            }
            log.putContent("wmr", unknownValue);
            log.putContent("device_serial", DeviceInfo.getSerialNumber());
            log.putContent("network_operator", DeviceInfo.getCarrierCode());
            log.putContent("network_type", NetworkUtils.getNetworkType(appContext));
            log.putContent("remain_capacity", DeviceInfo.getAvailableStorage(appContext));
            log.putContent("total_capacity", DeviceInfo.getTotalStorage(appContext));
            log.putContent("channel_name", config.channel);
            log.putContent("package_name", appContext.getPackageName());
            log.putContent("sdk_version", config.sdkVersion);
            log.putContent("timestamp", String.valueOf(System.currentTimeMillis()));
            log.putContent("event_id", DeviceInfo.generateUuid());
            if (ConfigBuilder.getUserInfo(config) != null) {
                log.putContent("oaid", ConfigBuilder.getUserInfo(config).getAccessToken());
                log.putContent("sm_id", ConfigBuilder.getUserInfo(config).getUserId());
                if (ConfigBuilder.getUserInfo(config).getUserInfo() != null) {
                    try {
                        log.putContent("user_id", ConfigBuilder.getUserInfo(config).getUserInfo().getUserId());
                        log.putContent("gender", ConfigBuilder.getUserInfo(config).getUserInfo().getGender());
                        log.putContent("create_time", ConfigBuilder.getUserInfo(config).getUserInfo().getCreateTime());
                        log.putContent("yid", ConfigBuilder.getUserInfo(config).getUserInfo().getYid());
                        log.putContent("is_travel", "" + ConfigBuilder.getUserInfo(config).getUserInfo().getIsTravel());
                        log.putContent("age", ConfigBuilder.getUserInfo(config).getUserInfo().getAge());
                    } catch (Exception ignored) {
                    }
                }
            }

            log.putContent("report_sdk_ver", "1.1.9");

            producerClient.addLog(log,1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Unsynchronized lazy creation. An instance obtained here before init has no producer, so
     * report on it returns early.
     */
    public static AppReportEngine getInstance() {
        if (instance == null) {
            instance = new AppReportEngine();
        }
        return instance;
    }

    /**
     * A second call first destroys the old client, so logs that client still holds may not all be
     * sent.
     */
    private void initProducer(Context context) {
        // A second init releases the producer of the first before it builds its own.
        if (producerClient != null) {
            producerClient.destroyLogProducer();
            producerClient = null;
        }

        // 初始化配置输入
        String project =  ConfigBuilder.getProject(config);
        String logStoreName = ConfigBuilder.getLogStoreName(config);
        try {
            // The endpoint, project and logstore are passed here and then set again with setters
            // further down.
            producerConfig = new LogProducerConfig(appContext,
                    "cn-beijing.log.aliyuncs.com",
                    project,
                    logStoreName
            );
            producerConfig.setPacketLogBytes(1024 * 1024); // 每个 Block 的字节数
            producerConfig.setPacketLogCount(1024); // 每个 Block 的日志条数
            producerConfig.setPacketTimeout(3000); // Block 打包时常，以毫秒为单位
            producerConfig.setMaxBufferLimit(64 * 1024 * 1024); // 最大日志缓存
            producerConfig.setSendThreadCount(1); // 发送线程数量
            producerConfig.setConnectTimeoutSec(10);
            producerConfig.setSendTimeoutSec(10);
            producerConfig.setDestroyFlusherWaitSec(2);
            producerConfig.setDestroySenderWaitSec(2);
            producerConfig.setCompressType(1); // 压缩格式
            producerConfig.setNtpTimeOffset(3);
            producerConfig.setMaxLogDelayTime(604800);
            producerConfig.setDropDelayLog(0);
            producerConfig.setDropUnauthorizedLog(0);
            producerConfig.setCallbackFromSenderThread(true); // 回调从 Sender 线程中调用
            producerConfig.setPersistent(1); // 开启文件缓存
            // The cache file is placed directly in the app's files directory, for example files
            // dir /data/user/0/app/files gives /data/user/0/app/files/log_data.dat.
            producerConfig.setPersistentFilePath((context.getFilesDir()) + String.format("%slog_data.dat", File.separator)); // 设置文件缓存路径
            producerConfig.setPersistentForceFlush(0); // 是否强制刷新文件
            producerConfig.setPersistentMaxFileCount(10); // 文件缓存个数
            producerConfig.setPersistentMaxFileSize(1024 * 1024); // 单个文件缓存日志大小
            producerConfig.setPersistentMaxLogCount(1024 * 64); // 单个文件缓存日志条数

            producerConfig.setEndpoint("cn-beijing.log.aliyuncs.com");
            producerConfig.setProject(project);
            producerConfig.setLogstore(logStoreName);

            // Runs on the sender thread because of setCallbackFromSenderThread. Unauthorized and
            // invalid-parameter results go to SlsReporter.reportError; any result other than OK,
            // when a user session is set, passes the code, byte count, message and a JSON copy of
            // SlsReporter.requestLog to the session.
            producerClient = new LogProducerClient(producerConfig, new LogProducerCallback() {
                @Override
                public void onCall(int resultCode, String reqId, String errorMessage, int logBytes, int compressedBytes) {
                    Log.d(TAG, String.format("resultCode: %s, reqId: %s, errorMessage: %s, logBytes：%d, compressBytes: %d", LogProducerResult.fromInt(resultCode), reqId, errorMessage, logBytes, compressedBytes));

                    if (LogProducerResult.LOG_PRODUCER_SEND_UNAUTHORIZED.equals(LogProducerResult.fromInt(resultCode)) ||
                            LogProducerResult.LOG_PRODUCER_PARAMETERS_INVALID.equals(LogProducerResult.fromInt(resultCode))) {
                        SlsReporter.reportError(LogProducerResult.fromInt(resultCode), reqId, errorMessage);
                    }

                    if (!LogProducerResult.LOG_PRODUCER_OK.equals(LogProducerResult.fromInt(resultCode)) && ConfigBuilder.getUserInfo(config) != null) {
                        try {
                            JSONObject request = new JSONObject(SlsReporter.requestLog);
                            String requestStr = request.toString();
                            ConfigBuilder.getUserInfo(config).onUserEvent(resultCode, logBytes, errorMessage, requestStr);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            });

        } catch (LogProducerException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "init aliyun SLS successfully");
    }


    /**
     * Creation uses double-checked locking, then setup runs on every call. Calling init again
     * destroys and rebuilds the producer and rechecks the token.
     */
    public static void init(Context context, ConfigBuilder cBuilder) {
        if (instance == null) {
            synchronized (AppReportEngine.class) {
                if (instance == null) {
                    instance = new AppReportEngine();
                }
            }
        }
        // setup runs outside the lock. If it throws for bad input, the instance has already been
        // created but has no producer.
        instance.setup(context, cBuilder);

    }
    /**
     * Returns null until init or getInstance has created the engine; callbacks use it so that they
     * never create one.
     */
    public static AppReportEngine peekInstance() { return instance; }

    public static String getTag() {
        return TAG;
    }

    /**
     * Holds the settings in a fluent builder: project and logStoreName are required by setup, and
     * the user session is optional. A null session skips the user fields in report and the failure
     * callback.
     */
    public static class ConfigBuilder {

        private String project;
        private String logStoreName;
        private BaseUserSession userInfo;
        public String sdkVersion;
        private boolean enabled;
        public String channel;



        public static String getProject(ConfigBuilder cBuilder) {
            return cBuilder.project;
        }

        /**
         * Duplicates the instance getter below; setup and report use this static form.
         */
        public static BaseUserSession getUserInfo(ConfigBuilder cBuilder) {
            return cBuilder.userInfo;
        }

        public static String getLogStoreName(ConfigBuilder cBuilder) {
            return cBuilder.logStoreName;
        }
        public ConfigBuilder setProject(String project) {
            this.project = project;
            return this;
        }
        public ConfigBuilder setUserInfo(BaseUserSession userInfo) {
            this.userInfo = userInfo;
            return this;
        }
        public ConfigBuilder setSdkVersion(String sdkVersion) {
                this.sdkVersion = sdkVersion;
                return this;
            }
        public ConfigBuilder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }
        public BaseUserSession getUserInfo() {
            return this.userInfo;
        }
        public ConfigBuilder setLogStoreName(String logStoreName) {
            this.logStoreName = logStoreName;
            return this;
        }
        public ConfigBuilder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

    }

    /**
     * 确保缓存中的 SLS 配置 Token 仍然有效。
     *
     * <p>缓存可用时复用缓存中的凭证，Token 过期或缓存不存在时重新请求配置，完成后通过回调更新实例</p>
     */
    public void ensureToken() {
        if (!needsTokenRefresh()) {
            Log.d(SlsReporter.logTag, "缓存中的sls token有效,复用缓存");
            return;
        }
        refreshToken();
    }

    /**
     * 更新producerConfig的安全凭证。
     */
    public void updateCredentials(String accessKeyId, String accessKeySecret, String securityToken) {
        // 更新acs
        if (null != producerConfig) {
            producerConfig.setAccessKeyId(accessKeyId);
            producerConfig.setAccessKeySecret(accessKeySecret);
            producerConfig.resetSecurityToken(accessKeyId, accessKeySecret, securityToken);
        }
    }

    /**
     * 请求 SLS Token 配置，成功时更新实例的凭证。
     *
     * <p>此方法调用 {@link SlsReporter#requestSlsConfig} 请求配置，
     * 成功后通过 {@link SlsReporter.ConfigCallback} 回调更新 AccessKeyId、AccessKeySecret 和 SecurityToken</p>
     */
    public void refreshToken() {
        // The callback looks the engine up through peekInstance instead of holding this, so it
        // updates whichever engine is current when the config arrives.
        SlsReporter.requestSlsConfig(new SlsReporter.ConfigCallback() {
            @Override
            public void onConfigLoaded(String accessKeyId, String accessKeySecret, String token) {
                Log.d(SlsReporter.logTag, "refreshSLSToken...");
                AppReportEngine engine = AppReportEngine.peekInstance();
                if (null != engine) {
                    engine.updateCredentials(accessKeyId, accessKeySecret, token);
                }
            }
        });
    }
}
