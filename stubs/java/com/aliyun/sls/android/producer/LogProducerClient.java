/*
 * Stand-in for the log service SDK's producer client. No log service is reached: each added Log
 * is appended as one JSON line to the config's persistent file, and the callback answers at once:
 * parameters invalid while project or log store is empty, send unauthorized until the access key
 * id, secret and token are set, else OK.
 */
package com.aliyun.sls.android.producer;

import android.text.TextUtils;

import org.json.JSONObject;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class LogProducerClient {
    private final LogProducerConfig config;
    private final LogProducerCallback callback;

    public LogProducerClient(LogProducerConfig config, LogProducerCallback callback) throws LogProducerException {
        if (config == null) {
            throw new LogProducerException("config is null");
        }
        this.config = config;
        this.callback = callback;
    }

    /** Nothing is held open between sends, so there is nothing to release. */
    public void destroyLogProducer() {
    }

    public void addLog(Log log) {
        addLog(log, 0);
    }

    public synchronized void addLog(Log log, int flush) {
        byte[] line = (new JSONObject(log.getContent()).toString() + "\n").getBytes(StandardCharsets.UTF_8);
        if (config.persistentFilePath != null) {
            try (FileOutputStream out = new FileOutputStream(config.persistentFilePath, true)) {
                out.write(line);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LogProducerResult result = LogProducerResult.LOG_PRODUCER_OK;
        String message = "";
        if (TextUtils.isEmpty(config.project) || TextUtils.isEmpty(config.logstore)) {
            result = LogProducerResult.LOG_PRODUCER_PARAMETERS_INVALID;
            message = "project or logstore is empty";
        } else if (TextUtils.isEmpty(config.accessKeyId) || TextUtils.isEmpty(config.accessKeySecret)
                || TextUtils.isEmpty(config.securityToken)) {
            result = LogProducerResult.LOG_PRODUCER_SEND_UNAUTHORIZED;
            message = "no credentials";
        }
        if (callback != null) {
            callback.onCall(result.ordinal(), UUID.randomUUID().toString(), message, line.length, line.length);
        }
    }
}
