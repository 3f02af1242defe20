/*
 * Fetches credentials for the log service from the server and sends a one-time error report, with
 * all state held in static fields shared across calls. requestSlsConfig posts an encrypted
 * request, caches and parses the decrypted reply, then hands the access key id, secret and token
 * to the caller's ConfigCallback. Failed attempts retry at once, after an exponential delay, or
 * from a 10-second watchdog, all within an attempt cap. refreshSlsConfigIfExpired and
 * refreshIfStale ask AppReportEngine to refresh the token, the first once the server-given expiry
 * has passed and the second at most once a minute.
 */
package com.g.is;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.aliyun.sls.android.producer.LogProducerResult;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.app.context.AppContextHolder;

public class SlsReporter {
    public static String logTag = "sls_report_tag";
    /**
     * Delayed retry and watchdog tasks run on the main looper through this handler.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static Handler getHandler() {
        return mainHandler;
    }
    /**
     * Keeps only the latest attempt number, raw success reply and failure code plus message under
     * the keys slsReq, slsReqS and slsReqF.
     */
    public static HashMap<String,String> requestLog = new HashMap<>();

    /**
     * True while a config request is outstanding; success, failure and the watchdog clear it, and
     * while it is set new requests are dropped.
     */
    public static boolean requestPending = false;

    /**
     * Set false when the server's expiry is already past by the device clock; sent in error
     * reports.
     */
    public static boolean systemTimeOk = true;
    /**
     * Set true after any answer, success or failure.
     */
    public static boolean configLoaded = false;
    public static long tokenExpireTime = 0;//Token过期时间。单位：秒 在当前时间的此数值后
    public static long serverTime = 0;//服务器时间戳 单位：秒
    /**
     * Counts attempts since the last success that reached a callback; it gates both the attempt
     * cap and the retry delay.
     */
    private static int requestCount = 0;
    private static int errorCount = 0;
    /**
     * Milliseconds of the last refreshIfStale trigger; starting at 0 makes the first call trigger.
     */
    private static long lastCheckTime = 0L;
    /**
     * Makes each expiry call refreshToken once, until a later check finds the token valid again.
     */
    public static boolean refreshing = false;

    public static int setRequestCount(int count){
        requestCount = count;
        return requestCount;
    }

    /**
     * 检查 并刷新accessKey
     */
    public static void refreshSlsConfigIfExpired(){
        // Expiry is serverTime plus tokenExpireTime in seconds, e.g. 1000 + 3600 counts as expired
        // once the device clock passes 4600.
        if (isTimestampExpired(serverTime + tokenExpireTime)) {
            //如果Token以过期必须重新获取配置
            if (!refreshing) {
                refreshing = true;
                AppReportEngine.getInstance().refreshToken();
            }
        } else {
            refreshing = false;
        }

    }

    // 累计10次失败后上报一次错误信息
    public static void reportError(LogProducerResult resultCode, String reqId, String errorMessage) {
        try {
            // Runs even when the error is ignored below, so each error may trigger a token
            // refresh, at most once a minute.
            refreshIfStale();
            // Once a report is sent, every later error is ignored, because errorReported is only
            // ever set true.
            if(errorReported){
                return;
            }
            errorCount++;
            // The first nine errors only count; the tenth sends the report.
            if (errorCount < 10) {
                return;
            }
            // Set before the upload, so a failed upload is not repeated.
            errorReported = true;
            Log.d(logTag, "reportSlsErrorInfo");
            JSONObject mainObj = new JSONObject();
            JSONObject reqObj = new JSONObject();
            reqObj.put("sls_type", "own");
            reqObj.put("rq_s", "app");
            reqObj.put("errorMessage", errorMessage);
            reqObj.put("resultCode", resultCode);
            reqObj.put("reqId", reqId);
            reqObj.put("error_time", System.currentTimeMillis());
            reqObj.put("isSystemTimeOk", systemTimeOk);
            mainObj.put("data", AesUtils.encrypt(reqObj.toString()));

            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), mainObj.toString());
            ReportService reportService = (ReportService) ServiceLocator.getInstance().getService("confme");
            reportService.uploadReport(requestBody).enqueue(new HttpCallback() {
                @Override
                public void onSucceed(String result) {
                    Log.d(logTag, "reportErrorInfo OnSucceed result="+result);
                }

                @Override
                public void onFailed(int code, String msg) {
                    Log.d(logTag, "reportErrorInfo OnFailed result="+msg);

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static volatile boolean errorReported = false;

    public interface ConfigCallback {
        void onConfigLoaded(String accessKeyId,String accessKeySecret,String token);
    }

    /**
     * 请求sls的配置
     */
    public static void requestSlsConfig(final ConfigCallback callback) {
        try {
            // Starting from 0, attempts 1 to 6 pass this check and a seventh returns, until a
            // success with a callback resets the count.
            if(requestCount > 5){
                return;
            }
            if(requestPending){
                return;
            }
            // Set before enqueueing, so a second call made before the answer is dropped.
            requestPending = true;
            requestCount++;

            JSONObject mainObj = new JSONObject();
            JSONObject reqObj = new JSONObject();

            reqObj.put("sls_type", "own");
            reqObj.put("rq_s", "app");
            mainObj.put("data", AesUtils.encrypt(reqObj.toString()));
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), mainObj.toString());
            ReportService reportService = (ReportService) ServiceLocator.getInstance().getService("confme");
            requestLog.put("slsReq",""+requestCount);
            reportService.uploadLog(requestBody).enqueue(new HttpCallback() {
                @Override
                public void onSucceed(String result) {
                    requestLog.put("slsReqS",result);
                    try {
                        // Cleared before parsing, so the retries below are not blocked by this
                        // flag.
                        requestPending = false;
                        configLoaded = true;
                        JSONObject jsonResult = new JSONObject(result);
                        int code = jsonResult.optInt("code");
                        // Code 1 means the data field is encrypted; any other code retries at once
                        // as a new counted attempt.
                        if (code == 1) {//这次加密啦  记得解密
                            String data = jsonResult.optString("data");
                            String decrypted = AesUtils.decrypt(data);
                            AppContextHolder.getInstance();
                            // The decrypted config is cached under report_sdk_sls_config before it
                            // is parsed; apply writes in the background.
                            SharedPreferences sp = AppContextHolder.appContext.getSharedPreferences("d_data", Context.MODE_PRIVATE);
                            SharedPreferences.Editor edit = sp.edit();
                            edit.putString("report_sdk_sls_config", decrypted);
                            edit.apply();

                            JSONObject resultDecrypt = new JSONObject(decrypted);

                            String accessKeyId = resultDecrypt.optString("access_key_id");
                            String accessKeySecret = resultDecrypt.optString("access_key_secret");
                            String token = resultDecrypt.optString("token");
                            serverTime = resultDecrypt.optLong("current_time");
                            tokenExpireTime = resultDecrypt.optLong("token_expire_time");
                            // Compares the server's expiry with the device clock; an expiry
                            // already past means the local time is off.
                            if (isTimestampExpired(tokenExpireTime + serverTime)) {
                                Log.e(logTag, "系统时间不准确");
                                systemTimeOk = false;
                            } else {
                                systemTimeOk = true;
                            }

                            // With a null callback the count is not reset and nobody is notified.
                            if (null != callback) {
                                setRequestCount(0);
                                callback.onConfigLoaded(accessKeyId, accessKeySecret, token);
                            }
                        } else {
                            Log.d(logTag, "重试1 requestSlsConfig");
                            requestSlsConfig(callback);
                        }
                    } catch (Exception e) {
                        // A decrypt or parse failure also retries at once as a counted attempt.
                        Log.d(logTag, "重试2 requestSlsConfig:"+e.getMessage());
                        requestSlsConfig(callback);
                    }

                }
                @Override
                public void onFailed(int code, String msg) {
                    requestLog.put("slsReqF",""+code+msg);
                    requestPending = false;
                    configLoaded = true;

                    Log.d(logTag, "重试3 requestSlsConfig OnFailed:"+code+" : "+msg);
                    // The delay is 2^min(5, count) seconds, e.g. count 3 gives 8 s and count 5 or
                    // more gives 32 s.
                    long delayTime = TimeUnit.SECONDS.toMillis((long)Math.pow(2.0, Math.min(5, getRequestCount())));
                    getHandler().postDelayed(new Runnable() {
                        public void run() {
                            // Failure retries stop once five attempts have been counted.
                            if(getRequestCount() >= 5){
                                return;
                            }
                            requestSlsConfig(callback);
                        }
                    }, delayTime);

                }
            });

            // Watchdog: if no response has arrived after 10 seconds, the pending flag is cleared
            // and another counted attempt starts. If a response has already arrived, the flag is
            // false, or a later attempt owns it, and this does nothing.
            final int attempt = requestCount;
            mainHandler.postDelayed(new Runnable() {
                public void run() {
                    if(requestPending && attempt == requestCount){
                        requestPending = false;
                        requestSlsConfig(callback);
                    }
                }
            }, 1000* 10);

        } catch (Exception e) {
            Log.d(logTag, "requestSlsConfig Exception:"+e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 判断时间戳是否已经过期。
     *
     * @param timestamp 时间戳（秒）
     * @return 是否过期。
     */
    public static boolean isTimestampExpired(long timestamp) {
        // 获取当前时间戳（秒）。
        long now = System.currentTimeMillis() / 1000L;

        // 如果时间戳小于当前时间戳，则表示已经过期。
        return timestamp < now;
    }

    public static int getRequestCount() {
        // Read by the failure path for both its delay and its stop check.
        return requestCount;
    }

    public static void refreshIfStale() {
        long now = System.currentTimeMillis();
        // Example: a call 59,999 ms after the last trigger returns, and one at 60,000 ms
        // refreshes.
        if (now - lastCheckTime < 60000L) {
            return;
        }
        // Stored before refreshToken runs, so a refresh that throws still waits a minute before
        // the next try.
        lastCheckTime = now;
        //1分钟触发一次
        AppReportEngine.getInstance().refreshToken();
    }
}
