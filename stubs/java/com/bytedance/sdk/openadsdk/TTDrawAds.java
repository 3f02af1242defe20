/*
 * Stand-in for the tt ad SDK (an ad service, not available here): loads of draw video ads, self
 * rendered (DrawFeed) or rendered by the SDK (ExpressDraw), as StandInAd loads them. Each ad keeps
 * its listeners so that its events can be fired; the fields set here are its content.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import standin.StandInAd;

public final class TTDrawAds {

    public static void loadDrawFeed(final Context context, String unitId, int count, StandInAd.Listener<? super DrawFeed> listener) {
        StandInAd.load(unitId, count, unit -> new DrawFeed(context, unit), listener);
    }

    public static void loadExpressDraw(final Context context, String unitId, int count, StandInAd.Listener<? super ExpressDraw> listener) {
        StandInAd.load(unitId, count, unit -> new ExpressDraw(context, unit), listener);
    }

    public static class DrawFeed extends StandInAd implements TTDrawFeedAd {
        public int interactionType = 3;
        public String buttonText = "";
        public double videoDuration = 15;
        public boolean destroyed;
        public ViewGroup container;
        public AdInteractionListener interactionListener;
        public VideoAdListener videoListener;
        public TTAppDownloadListener downloadListener;
        private final View adView;

        DrawFeed(Context context, String unitId) {
            super(unitId);
            adView = new View(context);
        }

        /**
         * The flag is ignored here, while in the SDK it decides whether a tap may pause the video.
         */
        @Override public void setCanInterruptVideoPlay(boolean canInterrupt) { }
        @Override public View getAdView() { return adView; }
        @Override public TTImage getVideoCoverImage() { return null; }
        @Override public TTImage getIcon() { return null; }
        /**
         * Gives a blank 1 by 1 bitmap, not the network's logo.
         */
        @Override public Bitmap getAdLogo() { return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888); }
        @Override public String getTitle() { return "title " + getAdId(); }
        @Override public String getDescription() { return "description " + getAdId(); }
        @Override public String getButtonText() { return buttonText; }
        @Override public int getInteractionType() { return interactionType; }
        @Override public double getVideoDuration() { return videoDuration; }
        @Override public void setVideoAdListener(VideoAdListener listener) { videoListener = listener; }
        @Override public void setDownloadListener(TTAppDownloadListener listener) { downloadListener = listener; }
        @Override public void destroy() { destroyed = true; }

        /**
         * Only keeps the container and listener: the click and creative views get no handlers, and
         * no show or click event fires as it would in the SDK.
         */
        @Override
        public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews, AdInteractionListener listener) {
            this.container = container;
            this.interactionListener = listener;
        }
    }

    public static class ExpressDraw extends StandInAd implements TTNativeExpressAd {
        public int interactionType = 3;
        public double videoDuration = 15;
        public boolean destroyed;
        public ExpressAdInteractionListener interactionListener;
        public ExpressVideoAdListener videoListener;
        public TTAppDownloadListener downloadListener;
        private final View adView;

        ExpressDraw(Context context, String unitId) {
            super(unitId);
            adView = new View(context);
        }

        @Override public void setCanInterruptVideoPlay(boolean canInterrupt) { }
        @Override public void setExpressInteractionListener(ExpressAdInteractionListener listener) { interactionListener = listener; }
        @Override public void setVideoAdListener(ExpressVideoAdListener listener) { videoListener = listener; }
        @Override public int getInteractionType() { return interactionType; }
        @Override public String getTitle() { return "title " + getAdId(); }
        @Override public double getVideoDuration() { return videoDuration; }
        @Override public void setDownloadListener(TTAppDownloadListener listener) { downloadListener = listener; }
        @Override public View getExpressAdView() { return adView; }
        @Override public void destroy() { destroyed = true; }

        /** Renders at once: the render result goes to the interaction listener. */
        @Override
        public void render() {
            // Calls back before returning, with a fixed 1080 by 1920 size, and never reports a
            // failure, unlike the SDK's asynchronous render.
            if (interactionListener != null) {
                interactionListener.onRenderSuccess(adView, 1080, 1920);
            }
        }
    }
}
