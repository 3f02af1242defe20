/*
 * Stand-in for the log service SDK's producer settings. It keeps what the stand-in client uses
 * (project, log store, persistent file path, credentials); the endpoint and the tuning setters are
 * accepted and have no effect here.
 */
package com.aliyun.sls.android.producer;

import android.content.Context;

public class LogProducerConfig {
    String project;
    String logstore;
    String persistentFilePath;
    String accessKeyId;
    String accessKeySecret;
    String securityToken;

    public LogProducerConfig(Context context, String endpoint, String project, String logstore) throws LogProducerException {
        if (context == null) {
            throw new LogProducerException("context is null");
        }
        this.project = project;
        this.logstore = logstore;
    }

    public void setEndpoint(String endpoint) { }
    public void setProject(String project) { this.project = project; }
    public void setLogstore(String logstore) { this.logstore = logstore; }
    public void setPersistentFilePath(String path) { this.persistentFilePath = path; }
    public void setAccessKeyId(String accessKeyId) { this.accessKeyId = accessKeyId; }
    public void setAccessKeySecret(String accessKeySecret) { this.accessKeySecret = accessKeySecret; }

    public void resetSecurityToken(String accessKeyId, String accessKeySecret, String securityToken) {
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
        this.securityToken = securityToken;
    }

    public void setPacketLogBytes(int value) { }
    public void setPacketLogCount(int value) { }
    public void setPacketTimeout(int value) { }
    public void setMaxBufferLimit(int value) { }
    public void setSendThreadCount(int value) { }
    public void setConnectTimeoutSec(int value) { }
    public void setSendTimeoutSec(int value) { }
    public void setDestroyFlusherWaitSec(int value) { }
    public void setDestroySenderWaitSec(int value) { }
    public void setCompressType(int value) { }
    public void setNtpTimeOffset(int value) { }
    public void setMaxLogDelayTime(int value) { }
    public void setDropDelayLog(int value) { }
    public void setDropUnauthorizedLog(int value) { }
    public void setCallbackFromSenderThread(boolean value) { }
    /**
     * The persistent flag is ignored in this stub, so the client writes its file whenever a path
     * is set; in the log service SDK, persistence is off unless this is set to 1.
     */
    public void setPersistent(int value) { }
    public void setPersistentForceFlush(int value) { }
    public void setPersistentMaxFileCount(int value) { }
    public void setPersistentMaxFileSize(int value) { }
    public void setPersistentMaxLogCount(int value) { }
}
