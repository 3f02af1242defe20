/*
 * Wraps a native library, loaded when the class initialises, that encrypts and decrypts strings
 * and computes a signature. getSignature gathers metadata, the key and several DeviceInfo values,
 * passes them to the native call, left-pads the hex result and returns it as single-line Base64
 * with some characters rewritten. Each static method is synchronized on the class, so calls
 * through them into native code run one at a time. setContext stores the context in a static field
 * that every instance shares.
 */
package com.g.is;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class AesUtils {

    private static Context appContext;
    private static final Charset utf8Charset = StandardCharsets.UTF_8;
    private static AesUtils instance = null;

    static {
        System.loadLibrary("ReportEncrypt");
    }

    /**
     * The content is sent to the native side as raw bytes; the result comes back as a String.
     */
    private static native String jniencrypt(byte[] content);

    private static native byte[] jnidecrypt(String content);

    private static native String jniFrom();

    /**
     * Arguments are positional: getSignature passes the eight array entries and then algIdEncrypt,
     * so Ka receives arr[7] and Kb receives algIdEncrypt.
     */
    private static native String stringFromJNI(
            Context context,
            String newMetaData,
            String oldMetaData,
            String algId,
            String imei,
            String deviceId,
            String md5AppKey,
            String md5SdkName,
            String Ka,
            String Kb
    );

    /**
     * The lazy creation takes no lock, unlike the synchronized static methods.
     */
    public static AesUtils getInstance() {
        if (instance == null) {
            instance = new AesUtils();
        }
        return instance;
    }

    public static synchronized String decrypt(String str) {
        // The bytes from the native call are decoded as UTF-8 to form the result.
        return new String(jnidecrypt(str),utf8Charset);
    }

    /**
     * Any Throwable is logged and swallowed, so callers get an empty string on failure and must
     * check for it.
     */
    public static synchronized String getSignature(String metaData, String appKey,String algIdEncrypt,String plaintextData) {
        String signature = "";
        try {
            if (null == metaData) {
                metaData = "";
            }
            // A null metaData becomes empty, but any other null entry becomes the literal text "null".
            // The loop bound 8 matches the array length.
            String[] arr = new String[]{
                    metaData,
                    appKey,
                    DeviceInfo.getDeviceId(),
                    DeviceInfo.getImei(),
                    DeviceInfo.getEmptyValue(),
                    DeviceInfo.getAppKey(),
                    plaintextData,
                    DeviceInfo.getNetworkType()
            };
            for (int i = 0; i < 8; i++) {
                if (arr[i] == null) {
                    arr[i] = "null";
                }
            }
            // The context comes from ContextProvider, so AppReportEngine.setup must have run
            // first.
            String encrypted = stringFromJNI(ContextProvider.getContext(), arr[0], arr[1], arr[2], arr[3], arr[4], arr[5], arr[6], arr[7],algIdEncrypt);
            // left-pad the hex result to at least 32 characters
            while (encrypted.length() < 32) {
                encrypted = '0'+encrypted;
            }
            // A single line with no trailing padding.
            signature = Base64.encodeToString(DeviceInfo.hexToBytes(encrypted), Base64.NO_PADDING | Base64.NO_WRAP) ;
                    // The three replacements run in order on the Base64 text, and the last one
                    // replaces its matches with nothing.
                    signature = signature.replaceAll("\\+", new String(new byte[]{(byte) 45}))
                    .replaceAll(new String(new byte[]{(byte) 47}), "_")
                    .replaceAll(new String(new byte[]{(byte) 61}), "");
        }catch (Throwable e){
            Log.d("sls_tag", "getSignature error："+e.getMessage());
        }

        return signature;
    }

    public static synchronized String encrypt(String content) {
        // getBytes uses the platform default charset, which on Android is UTF-8, and throws
        // NullPointerException on null content.
        return jniencrypt(content.getBytes());
    }



    public void setContext(Context context) {
        appContext = context;
    }
}
