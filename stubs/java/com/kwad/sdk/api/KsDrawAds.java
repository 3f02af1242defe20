/*
 * Stand-in for the ks ad SDK (an ad service, not available here): loads of draw video ads, as
 * StandInAd loads them. Each ad keeps its listener so that its events can be fired.
 */
package com.kwad.sdk.api;

import android.content.Context;
import android.view.View;

import standin.StandInAd;

public final class KsDrawAds {

    public static void loadDrawAd(Context context, String unitId, int count, StandInAd.Listener<? super Draw> listener) {
        StandInAd.load(unitId, count, Draw::new, listener);
    }

    public static class Draw extends StandInAd implements KsDrawAd {
        public AdInteractionListener interactionListener;
        public double videoDuration = 15;
        private View drawView;

        Draw(String unitId) {
            super(unitId);
        }

        @Override public String getTitle() { return "title " + getAdId(); }
        @Override public double getVideoDuration() { return videoDuration; }

        /** One view, made on first request in the given context. */
        @Override
        public View getDrawView(Context context) {
            if (drawView == null && context != null) {
                drawView = new View(context);
            }
            return drawView;
        }

        @Override
        public void setAdInteractionListener(AdInteractionListener listener) {
            interactionListener = listener;
        }
    }
}
