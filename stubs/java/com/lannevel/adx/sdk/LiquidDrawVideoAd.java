/*
 * Stand-in for the adx exchange SDK (an ad service, not available here): a draw video ad that the
 * SDK renders. It keeps its listener so that its events can be fired.
 */
package com.lannevel.adx.sdk;

import android.view.View;

import standin.StandInAd;

public class LiquidDrawVideoAd extends StandInAd {
    public InteractionListener interactionListener;
    public boolean playing;
    public boolean destroyed;
    public double duration = 15;
    private final View view;

    public LiquidDrawVideoAd(String unitId) {
        super(unitId);
        view = new View(AdTool.getAdTool().getContext());
    }

    public void setInteractionListener(InteractionListener listener) {
        interactionListener = listener;
    }

    /** Renders at once: the render result goes to the interaction listener. */
    public void render() {
        if (interactionListener != null) {
            interactionListener.onRenderSuccess(view, 1080, 1920);
        }
    }

    public void startVideo() {
        playing = true;
    }

    public String getId() {
        return getAdId();
    }

    public String getTitle() {
        return "title " + getAdId();
    }

    public double getDuration() {
        return duration;
    }

    public View getView() {
        return view;
    }

    public void destroy() {
        destroyed = true;
    }

    public interface InteractionListener {
        void onRenderSuccess(View view, float width, float height);
        void onRenderFail(View view, String msg, int code);
        void onAdClicked(View view, int type);
        void onAdShow(View view, int type);
    }
}
