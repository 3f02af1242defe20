/*
 * Reads the channel name stored in the installed package through the Walle reader, and substitutes
 * "no_sign" when it is null or empty.
 */
package com.g.is;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.walle.WalleChannelReader;

/** 获取当前渠道包的渠道名*/
public class ChannelHelper {
    public static String getChannel(Context context) {
        String channel = WalleChannelReader.getChannel(context);
        if (TextUtils.isEmpty(channel)) {
            channel = "no_sign";
        }
        return channel;
    }
}
