/* Stand-in for the log service SDK's send results. */
package com.aliyun.sls.android.producer;

public enum LogProducerResult {
    LOG_PRODUCER_OK,
    LOG_PRODUCER_PARAMETERS_INVALID,
    LOG_PRODUCER_SEND_UNAUTHORIZED;

    public static LogProducerResult fromInt(int code) {
        return values()[code];
    }
}
