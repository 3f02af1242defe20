/*
 * Contract for a draw video ad. A load delivers a list of these ads, render builds the view and
 * reports through InteractionListener, and VideoListener follows playback.
 */
package com.lannevel.union.sdk;

import android.view.View;

import com.lannevel.union.sdk.ad.AdInfo;

import java.util.List;

public interface UnionDrawVideoAd {
    void setVideoListener(VideoListener videoListener);

    /** Builds the ad's view; the render result goes to the listener. */
    void setInteractionListener(InteractionListener listener);

    void render();

    void resume();

    String source();

    String getCpm();

    String getId();

    String getWfSort();

    void setCustomItemClickListener(CustomItemClickListener customItemClickListener);

    boolean isValid();

    int getProType();

    void destroy();

    String getTitle();

    double getVideoDuration();

    /** Seconds since the ad was loaded. */
    String getCacheTime();

    View getDrawView();

    void setAdInfo(AdInfo adInfo);

    AdInfo getAdInfo();

    void release();

    interface UnionDrawVideoAdListener {
        /**
         * AdFlow.loadDrawVideo passes every ad built from one network load, in the order the
         * network returned them, each cast to this interface.
         */
        void onLoad(List<UnionDrawVideoAd> ads);

        void onError(int code, String message);
    }

    interface InteractionListener {
        void onRenderSuccess(View view, float width, float height);

        /**
         * The arguments run view, message, code, unlike the load listener's onError, which takes
         * the code first.
         */
        void onRenderFail(View view, String message, int code);

        void onAdClick(View view, int type);

        void onAdShow(View view, int type);
    }

    interface VideoListener {
        void onVideoAdStartPlay();

        void onVideoAdPaused();

        void onVideoAdContinuePlay();

        void onVideoAdComplete();

        void onVideoError(int errorCode, int extraCode);

        void onVideoLoad();

        void onProgressUpdate(long current, long duration);
    }

    interface CustomItemClickListener {
        void onCancel();

        void onDownload();

        void onTitleClick(int interactionType);
    }
}
