/* Stand-in for the gdt ad SDK (an ad service, not available here): a self-rendered native ad. */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.util.List;

public interface NativeUnifiedADData {
    String getTitle();
    /** In seconds. */
    double getVideoDuration();
    String getIconUrl();
    boolean isAppAd();
    /** 2: a video ad. */
    int getAdPatternType();
    int getAppStatus();
    int getProgress();
    NativeUnifiedADAppMiitInfo getAppMiitInfo();
    void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams params, List<View> clickViews, List<View> creativeViews);
    void bindMediaView(MediaView mediaView, VideoOption option, NativeADMediaListener listener);
    void setNativeAdEventListener(NativeADEventListener listener);
    void resume();
    void destroy();
}
