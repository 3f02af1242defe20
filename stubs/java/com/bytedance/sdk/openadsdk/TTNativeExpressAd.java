/* Stand-in for the tt ad SDK (an ad service, not available here): a draw video ad that the SDK renders. */
package com.bytedance.sdk.openadsdk;

import android.view.View;

/**
 * Declares fewer members than the SDK's interface, which also has calls such as
 * setDislikeCallback.
 */
public interface TTNativeExpressAd {
    void setCanInterruptVideoPlay(boolean canInterrupt);
    void setExpressInteractionListener(ExpressAdInteractionListener listener);
    void setVideoAdListener(ExpressVideoAdListener listener);
    int getInteractionType();
    String getTitle();
    /** In seconds. */
    double getVideoDuration();
    void setDownloadListener(TTAppDownloadListener listener);
    void render();
    View getExpressAdView();
    void destroy();

    interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);
        void onAdShow(View view, int type);
        void onRenderFail(View view, String msg, int code);
        void onRenderSuccess(View view, float width, float height);
    }

    interface ExpressVideoAdListener {
        void onVideoLoad();
        void onVideoError(int errorCode, int extraCode);
        void onVideoAdStartPlay();
        void onVideoAdPaused();
        void onVideoAdContinuePlay();
        void onProgressUpdate(long current, long duration);
        void onVideoAdComplete();
        void onClickRetry();
    }
}
