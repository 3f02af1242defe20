/*
 * Stand-in for the Walle channel reader. This stand-in's own plain form: the channel is the text
 * of the zip entry META-INF/channel in the app's APK (context.getPackageCodePath()).
 */
package com.meituan.android.walle;

import android.content.Context;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class WalleChannelReader {

    /** The channel written into the APK, or null when there is none. */
    public static String getChannel(Context context) {
        try (ZipFile apk = new ZipFile(context.getPackageCodePath())) {
            ZipEntry entry = apk.getEntry("META-INF/channel");
            if (entry == null) {
                return null;
            }
            try (InputStream in = apk.getInputStream(entry)) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
