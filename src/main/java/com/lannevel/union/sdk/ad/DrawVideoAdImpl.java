/*
 * Wraps one draw-style vertical video ad from one of several ad SDK sources ("tt" feed or express,
 * "ks", "adx", "gdt") behind the UnionDrawVideoAd interface. A constructor stores the single ad
 * object and the source key, and every later method branches on that key together with which ad
 * field is non-null. setInteractionListener builds or renders the ad view and wires each SDK's
 * show, click, video and download callbacks to the caller's listeners and to AdEventReporter, so
 * it has to run before render() and getDrawView() return anything useful. The scene value picks
 * the layout and whether an on-screen countdown runs; that countdown lives in one static timer
 * shared by every instance. release() and destroy() free the SDK objects, views and pending
 * callbacks.
 */
package com.lannevel.union.sdk.ad;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.kwad.sdk.api.KsDrawAd;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.LiquidDrawVideoAd;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.R;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.bidding.AdRecordWriter;
import com.lannevel.union.sdk.dispatch.AdCacheManager;
import com.lannevel.union.sdk.report.AdEventReporter;
import com.lannevel.union.sdk.ui.DrawVideoAdViewHolder;
import com.lannevel.union.sdk.ui.GDTDrawVideoAdViewHolder;
import com.lannevel.union.sdk.ui.KSDrawVideoAdViewHolder;
import com.lannevel.union.sdk.ui.TTDrawVideoAdViewHolder;
import com.lannevel.union.sdk.ui.UnionSDKDialog;
import com.lannevel.union.sdk.utils.UIUtils;
import com.lannevel.union.sdk.utils.UnionActivityUtils;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

/**
 * Exactly one of the five ad fields is set by each constructor, and the "tt" key is shared by the
 * feed and express objects, so methods tell them apart by testing ttFeedAd or ttExpressAd for null
 * after matching the key.
 */
public final class DrawVideoAdImpl implements UnionDrawVideoAd {

    /**
     * Native "tt" ad whose view this class assembles itself from a layout; which layout is used
     * depends on scene.
     */
    private TTDrawFeedAd ttFeedAd;

    /**
     * Express "tt" ad that renders its own view; render results arrive asynchronously through the
     * express interaction listener set in setInteractionListener.
     */
    private TTNativeExpressAd ttExpressAd;
    private LiquidDrawVideoAd adxDrawAd;
    private KsDrawAd ksDrawAd;
    private NativeUnifiedADData gdtData;

    /**
     * Carries ids, cpm, duration, cache time, app name and the payload handed to every
     * AdEventReporter call; most getters fall back to a default when it is null, and setAdInfo
     * replaces it.
     */
    AdInfo adInfo;
    /**
     * Lower-case source key set by the constructor; every comparison with it ignores case.
     */
    String source;

    /**
     * Creation time in epoch milliseconds, the base for isValid() and getCacheTime().
     */
    private long createTime = 0;

    /**
     * Holder for the "tt" feed layout used when scene is 1, 2 or 3; null until
     * setInteractionListener builds it.
     */
    TTDrawVideoAdViewHolder ttViewHolder;
    /**
     * Holder for the "tt" feed layout used in every other scene; render() reads it, so it must
     * exist before render() runs.
     */
    DrawVideoAdViewHolder drawViewHolder;
    KSDrawVideoAdViewHolder ksViewHolder;
    /**
     * Root view handed to callers for the "tt" feed and "gdt" paths; for "tt" feed it is the
     * inflated layout, not the SDK's own video view.
     */
    private View adView;
    /**
     * Detail-panel animator started by render(); kept so a later render() or release() can cancel
     * it.
     */
    private Animator detailAnimator;
    /**
     * Created lazily in the animator start callback and reused; release() clears every message
     * posted to it.
     */
    private Handler detailHandler;

    /**
     * Epoch milliseconds when the current play started, used to measure the duration sent with
     * each pause report; reset to 0 after each pause report.
     */
    long videoStartTime = 0;

    InteractionListener interactionListener;
    VideoListener videoListener;
    CustomItemClickListener customItemClickListener;

    /**
     * Scene 1, 2 or 3 selects the compact layout for "tt" feed, scene 0 selects the detail card
     * for "gdt", and scene 1 alone enables the countdown; constructors that take no scene leave it
     * 0.
     */
    int scene;
    UnionAdSlot adSlot;

    private GDTDrawVideoAdViewHolder gdtViewHolder;

    /**
     * Milliseconds still to count down; set from adInfo.durationMillis on play start and lowered
     * by 1000 on each tick, so a resumed countdown can restart from where it stopped.
     */
    long remainingMillis;
    /**
     * Static, so one timer exists for the whole process; starting a countdown in any instance
     * cancels whatever countdown another instance had running.
     */
    static CountDownTimer countdownTimer;//视频倒计时

    /**
     * Builds a "tt" feed wrapper and takes scene from the slot; slot must be non-null or the
     * constructor throws.
     */
    public DrawVideoAdImpl(TTDrawFeedAd ttFeedAd, AdInfo adInfo, UnionAdSlot slot) {
        source = "tt";
        this.ttFeedAd = ttFeedAd;
        this.adInfo = adInfo;
        this.createTime = System.currentTimeMillis();
        this.adSlot = slot;
        scene = slot.getScene();
    }

    /**
     * Builds a "tt" express wrapper; scene stays 0, and the express path never reads it.
     */
    public DrawVideoAdImpl(TTNativeExpressAd ttExpressAd, AdInfo adInfo, UnionAdSlot slot) {
        source = "tt";
        this.ttExpressAd = ttExpressAd;
        this.adInfo = adInfo;
        this.createTime = System.currentTimeMillis();
        this.adSlot = slot;
    }

    /**
     * Builds a "ks" wrapper with scene passed explicitly rather than read from the slot.
     */
    public DrawVideoAdImpl(KsDrawAd ksDrawAd, AdInfo adInfo, int scene, UnionAdSlot slot) {
        source = "ks";
        this.ksDrawAd = ksDrawAd;
        this.adInfo = adInfo;
        this.scene = scene;
        this.createTime = System.currentTimeMillis();
        this.adSlot = slot;
    }

    /**
     * Builds an "adx" wrapper; scene stays 0.
     */
    public DrawVideoAdImpl(LiquidDrawVideoAd adxDrawAd, AdInfo adInfo,UnionAdSlot slot) {
        source = "adx";
        this.adxDrawAd = adxDrawAd;
        this.adInfo = adInfo;
        this.createTime = System.currentTimeMillis();
        this.adSlot = slot;
    }

    /**
     * Builds a "gdt" wrapper with an explicit scene, which createGdtView later uses to pick
     * between the detail card and the compact layout.
     */
    public DrawVideoAdImpl(NativeUnifiedADData nativeUnifiedADData, AdInfo adInfo, int scene, UnionAdSlot slot) {
        source = "gdt";
        gdtData = nativeUnifiedADData;
        this.adInfo = adInfo;
        this.scene = scene;
        this.adSlot = slot;
        this.createTime = System.currentTimeMillis();
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating; at density 2.75, 28 dp gives 28
     * × 2.75 + 0.5 = 77.5, so 77 px.
     */
    private static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Stored only; each SDK callback reads the field when it fires, so the listener may be set
     * before or after setInteractionListener, but events already fired are not replayed.
     */
    @Override
    public void setVideoListener(VideoListener videoListener) {
        this.videoListener = videoListener;
    }

    /**
     * Builds or renders the ad view for the current source, hooks every SDK callback and reports
     * render success to the listener; the "tt" feed and "gdt" paths report success synchronously
     * with size 0 × 0, the express and "adx" paths report it from their SDK's render callback.
     */
    @Override
    public void setInteractionListener(final InteractionListener listener) {
        // Only the first non-null listener is kept and the whole setup runs once; later calls
        // return before touching any view, so callbacks cannot be registered twice.
        if (interactionListener != null) return;
        interactionListener = listener;
        // The "adx" ad renders its own view; only its render-success callback is passed on to the
        // listener.
        if ("adx".equalsIgnoreCase(source) && adxDrawAd != null) {
            adxDrawAd.setInteractionListener(new LiquidDrawVideoAd.InteractionListener() {
                @Override
                public void onRenderSuccess(View view, float width, float height) {
                    listener.onRenderSuccess(view, width, height);
                }

                @Override
                public void onRenderFail(View view, String msg, int errorCode) {

                }

                @Override
                public void onAdClicked(View view, int type) {

                }

                @Override
                public void onAdShow(View view, int type) {

                }
            });
            // Starts rendering; onRenderSuccess above is the only path by which the caller
            // receives the view.
            adxDrawAd.render();
        }else if ("tt".equalsIgnoreCase(source) && ttFeedAd != null) {
            // Stays null if ttFeedAd were null, in which case the listener below receives a null
            // view.
            View view = null;
            // Scenes 1, 2 and 3 use the compact layout held by ttViewHolder; every other scene
            // falls through to the detail-card layout in the else branch.
            if(scene == 1||scene== 2||scene== 3){
                if (ttFeedAd != null) {
                    Context context = AdUnionTool.getAdTool().getContext();
                    ttFeedAd.setCanInterruptVideoPlay(true);

                    // Inflated without a parent, so layout params come from the caller's container
                    // when the view is attached.
                    view = LayoutInflater.from(context).inflate(R.layout.listitem_tt_ad_draw_video, null);
                    ttViewHolder = new TTDrawVideoAdViewHolder(view);

                    // Scene 3 starts with the info block hidden; the delayed slide-in in onAdShow
                    // makes it visible.
                    if(scene== 3){
                        ttViewHolder.adInfoContainer.setVisibility(View.GONE);
                    }else{
                        ttViewHolder.adInfoContainer.setVisibility(View.VISIBLE);
                    }

                    ttViewHolder.video_layout.setVisibility(View.VISIBLE);

                    // This local adView is the SDK's video view, which is placed into video_layout
                    // at the end of this branch; it is not the adView field.
                    View adView = ttFeedAd.getAdView();
                    ttFeedAd.setCanInterruptVideoPlay(true);

                    // The cover image is only loaded when both the image object and its URL exist,
                    // so a missing cover leaves img_thumb unchanged.
                    if (ttFeedAd.getVideoCoverImage() != null && ttFeedAd.getVideoCoverImage().getImageUrl() != null) {
                        Glide.with(context).load(ttFeedAd.getVideoCoverImage().getImageUrl()).into(ttViewHolder.img_thumb);
                    }

                    ttViewHolder.ad_title.setText(ttFeedAd.getTitle());
                    // Interaction type 4 gets the download label; every other type gets the
                    // landing label.
                    ttViewHolder.ad_action.setText((ttFeedAd.getInteractionType() == 4) ? R.string.feed_ad_action_download : R.string.feed_ad_action_landing);

                    // Scene 1 shows the reward description and, only when durationMillis is
                    // positive, the countdown label that the start callback fills; other scenes
                    // show the title and no countdown.
                    if(scene == 1){
                        if(adInfo!=null&&adInfo.durationMillis>0) {
                            ttViewHolder.ad_video_time.setVisibility(View.VISIBLE);
                        }else {
                            ttViewHolder.ad_video_time.setVisibility(View.GONE);
                        }
                        ttViewHolder.tv_ad_desc.setText(context.getResources().getString(R.string.ad_draw_reward_desc));
                    }else{
                        ttViewHolder.ad_video_time.setVisibility(View.GONE);
                        ttViewHolder.tv_ad_desc.setText(ttFeedAd.getTitle());
                    }

                    // Views in clickViews are handed to the SDK, which then handles taps on them;
                    // creativeViews is passed empty.
                    List<View> clickViews = new ArrayList<>();
                    clickViews.add(ttViewHolder.layout_container_ad);
                    ArrayList<View> creativeViews = new ArrayList<>();

                    // For interaction type 4 the title is not registered with the SDK and instead
                    // opens a confirmation dialog; for any other type a tap on the title is
                    // handled by the SDK like the container.
                    if (ttFeedAd.getInteractionType() != 4) {
                        clickViews.add(ttViewHolder.layoutTitle);
                    } else {
                        ttViewHolder.layoutTitle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The dialog is created before the activity check below, so it
                                // exists even when it will not be shown.
                                Dialog dialog = UnionSDKDialog.showDownloadSureDialog(context, new UnionSDKDialog.OnDownloadDialogBtnClickListener() {
                                    @Override
                                    public void onCancel() {
                                        if (customItemClickListener != null) {
                                            customItemClickListener.onCancel();
                                        }

                                    }

                                    @Override
                                    public void onDownload() {
                                        // layoutAction is registered with the SDK below, so a
                                        // simulated click hands the download to the SDK as if the
                                        // action button had been tapped.
                                        ttViewHolder.layoutAction.performClick();
                                        if (customItemClickListener != null) {
                                            customItemClickListener.onDownload();
                                        }
                                    }
                                }, adInfo);

                                // Fires before the activity check, so the title tap reaches the
                                // custom listener even when the dialog is then skipped.
                                if (customItemClickListener != null) {
                                    customItemClickListener.onTitleClick(ttFeedAd.getInteractionType());
                                }

                                // The dialog is only shown while a live, non-finishing activity is
                                // tracked; otherwise the click ends here.
                                if (UnionActivityUtils.getInstance().getCurrentActivity() == null
                                        || UnionActivityUtils.getInstance().getCurrentActivity().isDestroyed()
                                        || UnionActivityUtils.getInstance().getCurrentActivity().isFinishing()) {
                                    return;
                                }

                                dialog.show();

                            }
                        });
                    }

                    // The action button is always registered, in both the interaction-type
                    // branches above.
                    clickViews.add(ttViewHolder.layoutAction);

                    // Of the two click callbacks, only onAdCreativeClick reports the click and
                    // notifies the listener.
                    ttFeedAd.registerViewForInteraction(ttViewHolder.layout_container_ad, clickViews, creativeViews, new TTNativeAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, TTNativeAd ad) {
                        }

                        @Override
                        public void onAdCreativeClick(View view, TTNativeAd ad) {
                            AdEventReporter.reportClick(adInfo);
                            if (interactionListener != null) {
                                interactionListener.onAdClick(view, 0);
                            }
                        }

                        @Override
                        public void onAdShow(TTNativeAd ad) {
                            // On show the listener hears first, then show and exposure are
                            // reported and the next ad for the same slot is preloaded through the
                            // cache manager.
                            if (interactionListener != null) {
                                interactionListener.onAdShow(null, 0);
                            }
                            AdEventReporter.reportShow(adInfo);
                            AdEventReporter.reportExposure(adInfo);
                            AdCacheManager.getInstance().preloadDrawAdWf(adSlot);

                            // ttViewHolder was assigned above, so target is only null if the
                            // holder was built without that view; the null return guards the
                            // animation.
                            final RelativeLayout target = ttViewHolder!=null ? ttViewHolder.adInfoContainer : null;
                            if(target==null){
                                return;
                            }
                            try {
                                // In scene 3 the hidden info block appears about 3000 + 500 ms
                                // after the show callback and then slides for 400 ms, so it
                                // settles roughly 3.9 s after show.
                                if (scene == 3) {
                                    target.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (target != null) {
                                                // Y moves from 1.0 to 0.0 of the view's own height,
                                                // so the block slides up from one full height below
                                                // its resting place.
                                                final TranslateAnimation transAnim = new TranslateAnimation(
                                                        Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF,
                                                        1.0F,Animation.RELATIVE_TO_SELF,0.0F);
                                                transAnim.setDuration(400);

                                                target.postDelayed(new Runnable() {
                                                    public void run() {
                                                        target.setVisibility(View.VISIBLE);
                                                        target.startAnimation(transAnim);
                                                    }
                                                }, 500L);
                                            }
                                        }
                                    }, 3000);
                                }
                            } catch (Exception e) {/* Do nothing. */}
                        }
                    });

                    // Playback events go to the video listener and, for pause, complete and error,
                    // to the reporter as well.
                    ttFeedAd.setVideoAdListener(new TTFeedAd.VideoAdListener() {
                        @Override
                        public void onVideoAdStartPlay(TTFeedAd ad) {
                            videoStartTime = System.currentTimeMillis();
                            if (videoListener != null) {
                                videoListener.onVideoAdStartPlay();
                            }

                            // The countdown runs only in scene 1 with a positive durationMillis,
                            // matching the condition that made ad_video_time visible above.
                            if(scene == 1&&adInfo!=null&&adInfo.durationMillis>0) {
                                // Cancels a timer that may belong to another instance, since the
                                // field is static.
                                if(countdownTimer!=null){
                                    countdownTimer.cancel();
                                    countdownTimer = null;
                                }
                                remainingMillis = adInfo.durationMillis;
                                // Ticks every 1000 ms from durationMillis; integer division
                                // truncates, so with 9999 ms left the label reads "9s".
                                countdownTimer = new CountDownTimer(remainingMillis, 1000) {
                                    public void onTick(long millisUntilFinished) {
                                        try {
                                            // remainingMillis falls by a fixed 1000 per tick
                                            // rather than tracking millisUntilFinished; after five
                                            // ticks from 15000 it holds 10000.
                                            remainingMillis = remainingMillis - 1000;
                                            if (millisUntilFinished < 0) {
                                                ttViewHolder.ad_video_time.setText("0s");
                                            } else {
                                                ttViewHolder.ad_video_time.setText(millisUntilFinished/1000 + "s");
                                            }
                                        } catch (Exception e) {}
                                    }
                                    public void onFinish() {

                                    }
                                };
                                countdownTimer.start();
                            }
                        }

                        @Override
                        public void onVideoAdPaused(TTFeedAd ad) {
                            // The reported play time is measured from the latest start; a start at
                            // 10000 ms and a pause at 16500 ms reports 6500.
                            AdEventReporter.reportVideoPause(adInfo, System.currentTimeMillis() - videoStartTime);
                            videoStartTime = 0;
                            if (videoListener != null) {
                                videoListener.onVideoAdPaused();
                            }
                            // The timer is cancelled but the reference kept, so the next start
                            // callback cancels it again and replaces it.
                            if(countdownTimer!=null){
                                countdownTimer.cancel();
                            }
                        }

                        @Override
                        public void onVideoAdContinuePlay(TTFeedAd ad) {
                            if (videoListener != null) {
                                videoListener.onVideoAdContinuePlay();
                            }
                        }

                        @Override
                        public void onVideoAdComplete(TTFeedAd ad) {
                            AdEventReporter.reportVideoComplete(adInfo);
                            if (videoListener != null) {
                                videoListener.onVideoAdComplete();
                            }
                        }

                        @Override
                        public void onVideoError(int errorCode, int extraCode) {
                            if (videoListener != null) {
                                videoListener.onVideoError(errorCode, extraCode);
                            }
                            // Both SDK codes are joined as "errorCode:extraCode", so codes -1 and
                            // 0 are sent as "-1:0" under this source's key.
                            AdEventReporter.reportError(adInfo.requestId, "tt", 60009, errorCode + ":" + extraCode);
                        }

                        @Override
                        public void onVideoLoad(TTFeedAd ad) {
                            if (videoListener != null) {
                                videoListener.onVideoLoad();
                            }
                        }

                        @Override
                        public void onProgressUpdate(long current, long duration) {
                            if (videoListener != null) {
                                videoListener.onProgressUpdate(current, duration);
                            }
                        }
                    });

                    // The download listener is attached only for interaction type 4, the same
                    // value that selected the download label.
                    if (ttFeedAd.getInteractionType() == 4) {
                        ttFeedAd.setDownloadListener(new TTAppDownloadListener() {
                            // Flags belong to this listener instance, so each event below is
                            // reported at most once per registration.
                            boolean activeReported = false;
                            boolean finishReported = false;

                            @Override
                            public void onIdle() {
                            }

                            @Override
                            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                                //只针对第一次下载上报
                                if (!activeReported) {
                                    AdEventReporter.reportDownloadActive(adInfo);
                                    activeReported = true;
                                }
                            }

                            @Override
                            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                            }

                            @Override
                            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                            }

                            @Override
                            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                                // On the first finish the download is reported and, when adInfo is
                                // present, recorded under its slotId.
                                if (!finishReported) {
                                    AdEventReporter.reportDownloadFinished(adInfo);
                                    if (adInfo != null) {
                                        AdRecordWriter.write(adInfo.slotId, adInfo);
                                    }
                                    finishReported = true;
                                }

                            }

                            @Override
                            public void onInstalled(String fileName, String appName) {
                            }
                        });
                    }

                    // Clearing first keeps only the SDK's video view in the container if this code
                    // runs on a reused holder.
                    ttViewHolder.video_layout.removeAllViews();
                    ttViewHolder.video_layout.addView(adView);

                }


            }else{
                // Detail-card layout used by every scene other than 1, 2 and 3; render() drives
                // its animations afterwards.
                if (ttFeedAd != null) {
                    Context context = AdUnionTool.getAdTool().getContext();
                    ttFeedAd.setCanInterruptVideoPlay(true);

                    view = LayoutInflater.from(context).inflate(R.layout.listitem_ad_draw_video, null);
                    drawViewHolder = new DrawVideoAdViewHolder(view);
                    drawViewHolder.video_layout.setVisibility(View.VISIBLE);

                    View adView = ttFeedAd.getAdView();
                    ttFeedAd.setCanInterruptVideoPlay(true);

                    // Both icon slots use the ad's icon URL; without one they fall back to the
                    // SDK's ad logo bitmap.
                    if(ttFeedAd.getIcon()!=null&&ttFeedAd.getIcon().getImageUrl()!=null) {
                        Glide.with(context).load(ttFeedAd.getIcon().getImageUrl()).into(drawViewHolder.iv_head_icon);
                        Glide.with(context).load(ttFeedAd.getIcon().getImageUrl()).into(drawViewHolder.iv_app_icon);
                    }else{
                        drawViewHolder.iv_head_icon.setImageBitmap(ttFeedAd.getAdLogo());
                        drawViewHolder.iv_app_icon.setImageBitmap(ttFeedAd.getAdLogo());
                    }

                    if(ttFeedAd.getVideoCoverImage()!=null&&ttFeedAd.getVideoCoverImage().getImageUrl()!=null) {
                        Glide.with(context).load(ttFeedAd.getVideoCoverImage().getImageUrl()).into(drawViewHolder.img_thumb);
                    }

                    // Title and description each fill two places: the overlay text and the app
                    // detail card.
                    drawViewHolder.user_nick_name.setText(ttFeedAd.getTitle());
                    drawViewHolder.tv_app_name.setText(ttFeedAd.getTitle());

                    drawViewHolder.tv_desc.setText(ttFeedAd.getDescription());
                    drawViewHolder.tv_app_desc.setText(ttFeedAd.getDescription());

                    // The logo is scaled to 28 × 16 dp and drawn as an inline image; at density 3
                    // its bounds are 84 × 48 px.
                    Drawable drawable= context.getResources().getDrawable(R.mipmap.draw_video_ad_logo_icon);
                    final int logoWidth = dpToPx(context, 28);
                    final int logoHeight = dpToPx(context, 16);
                    drawable.setBounds(0, 0, logoWidth, logoHeight);
                    ImageSpan imageSpan = new ImageSpan(drawable);
                    // The span covers indices 1 to 3, so the logo replaces "ad" while the leading
                    // space separates it from the description text.
                    SpannableString spannableString = new SpannableString(" ad");
                    spannableString.setSpan(imageSpan, 1, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    drawViewHolder.tv_desc.append(spannableString);

                    drawViewHolder.video_layout.removeAllViews();
                    drawViewHolder.video_layout.addView(adView);

                    // Seconds from the SDK become milliseconds for the progress bar; a 15.5 s
                    // video gives a maximum of 15500.
                    final int duration = (int)(ttFeedAd.getVideoDuration()*1000);
                    drawViewHolder.pb_ad.setMax(duration);

                    // Close slides the detail card 1000 px left over 300 ms and then brings the
                    // detail panel back to its resting position.
                    drawViewHolder.iv_close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            drawViewHolder.rl_ad_detail_card.animate().translationX(-1000).setDuration(300).setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    // onAnimationEnd also runs after a cancel, so the panel only
                                    // returns when the card actually reached -1000.
                                    if (drawViewHolder.rl_ad_detail_card.getTranslationX() == -1000) {
                                        drawViewHolder.ll_ad_detail.animate().translationX(0).setDuration(300).start();
                                    }
                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {

                                }
                            }).start();
                        }
                    });

                    // The container and both action views are registered with the SDK;
                    // creativeViews is passed empty.
                    List<View> clickViews = new ArrayList<>();
                    clickViews.add(drawViewHolder.layout_container_ad);
                    ArrayList<View> creativeViews = new ArrayList<>();

                    clickViews.add(drawViewHolder.btn_video_ad_action);
                    clickViews.add(drawViewHolder.tv_video_ad_action);
                    drawViewHolder.tv_video_ad_action.setSelected(true);
                    // When the SDK's button text equals the view_detail string, " >" is appended;
                    // any other text is shown unchanged.
                    if(context.getResources().getString(R.string.view_detail).equals(ttFeedAd.getButtonText())){
                        drawViewHolder.btn_video_ad_action.setText(ttFeedAd.getButtonText()+" >");
                        drawViewHolder.tv_video_ad_action.setText(ttFeedAd.getButtonText()+" >");
                    }else{
                        drawViewHolder.btn_video_ad_action.setText(ttFeedAd.getButtonText());
                        drawViewHolder.tv_video_ad_action.setText(ttFeedAd.getButtonText());
                    }

                    // Same show and click handling as the compact layout, but without the scene 3
                    // slide-in.
                    ttFeedAd.registerViewForInteraction(drawViewHolder.layout_container_ad, clickViews, creativeViews, new TTNativeAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, TTNativeAd ad) {
                        }

                        @Override
                        public void onAdCreativeClick(View view, TTNativeAd ad) {
                            AdEventReporter.reportClick(adInfo);
                            if (interactionListener != null) {
                                interactionListener.onAdClick(view, 0);
                            }
                        }

                        @Override
                        public void onAdShow(TTNativeAd ad) {
                            if (interactionListener != null) {
                                interactionListener.onAdShow(null, 0);
                            }
                            AdEventReporter.reportShow(adInfo);
                            AdEventReporter.reportExposure(adInfo);
                            AdCacheManager.getInstance().preloadDrawAdWf(adSlot);
                        }
                    });

                    // Same playback forwarding as the compact layout, but no countdown is started
                    // or stopped here.
                    ttFeedAd.setVideoAdListener(new TTFeedAd.VideoAdListener() {
                        @Override
                        public void onVideoAdStartPlay(TTFeedAd ad) {
                            videoStartTime = System.currentTimeMillis();
                            if (videoListener != null) {
                                videoListener.onVideoAdStartPlay();
                            }
                        }

                        @Override
                        public void onVideoAdPaused(TTFeedAd ad) {
                            AdEventReporter.reportVideoPause(adInfo, System.currentTimeMillis() - videoStartTime);
                            videoStartTime = 0;
                            if (videoListener != null) {
                                videoListener.onVideoAdPaused();
                            }
                        }

                        @Override
                        public void onVideoAdContinuePlay(TTFeedAd ad) {
                            if (videoListener != null) {
                                videoListener.onVideoAdContinuePlay();
                            }
                        }

                        @Override
                        public void onVideoAdComplete(TTFeedAd ad) {
                            AdEventReporter.reportVideoComplete(adInfo);
                            if (videoListener != null) {
                                videoListener.onVideoAdComplete();
                            }
                        }

                        @Override
                        public void onVideoError(int errorCode, int extraCode) {
                            if (videoListener != null) {
                                videoListener.onVideoError(errorCode, extraCode);
                            }
                            AdEventReporter.reportError(adInfo.requestId, "tt", 60009, errorCode + ":" + extraCode);
                        }

                        @Override
                        public void onVideoLoad(TTFeedAd ad) {
                            if (videoListener != null) {
                                videoListener.onVideoLoad();
                            }
                        }

                        @Override
                        public void onProgressUpdate(long current, long duration) {
                            if (videoListener != null) {
                                videoListener.onProgressUpdate(current, duration);
                            }
                        }
                    });

                    // As in the compact layout, the download listener is attached only for
                    // interaction type 4, with each event reported once.
                    if (ttFeedAd.getInteractionType() == 4) {

                        //设置下载监听
                        ttFeedAd.setDownloadListener(new TTAppDownloadListener() {
                            boolean activeReported = false;
                            boolean finishReported = false;

                            @Override
                            public void onIdle() {
                            }

                            @Override
                            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {

                                //只针对第一次下载上报
                                if (!activeReported) {
                                    AdEventReporter.reportDownloadActive(adInfo);
                                    activeReported = true;
                                }
                            }

                            @Override
                            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                            }

                            @Override
                            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                            }

                            @Override
                            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                                if (!finishReported) {
                                    AdEventReporter.reportDownloadFinished(adInfo);
                                    if(adInfo!=null){
                                        AdRecordWriter.write(adInfo.slotId, adInfo);
                                    }
                                    finishReported = true;
                                }
                            }

                            @Override
                            public void onInstalled(String fileName, String appName) {
                            }
                        });
                    }

                }
            }
            // Stores the inflated layout, not the SDK video view, so getDrawView() returns the
            // full ad card for this path.
            adView = view;
            // Called synchronously with size 0 × 0; the caller sizes the view through its own
            // container.
            listener.onRenderSuccess(adView, 0, 0);
        } else if ("gdt".equalsIgnoreCase(source) && gdtData != null) {

            // createGdtView builds, binds and hooks the view in one step and returns null only
            // when gdtData is null.
            adView = createGdtView(gdtData);
            listener.onRenderSuccess(adView, 0, 0);

        } else if ("tt".equalsIgnoreCase(source) && ttExpressAd != null) {
            // The express SDK builds its own view; nothing in this branch calls the listener
            // directly.
            ttExpressAd.setCanInterruptVideoPlay(true);
            // Render results and clicks from the express SDK pass through to interactionListener,
            // which at this point holds the listener given above.
            ttExpressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                @Override
                public void onAdClicked(View view, int type) {
                    if (interactionListener != null) {
                        interactionListener.onAdClick(view, type);
                    }
                    // Unlike the native paths, the listener hears the click before it is reported.
                    AdEventReporter.reportClick(adInfo);
                }

                @Override
                public void onAdShow(View view, int type) {
                    if (interactionListener != null) {
                        interactionListener.onAdShow(view, type);
                    }
                    AdEventReporter.reportShow(adInfo);
                    AdEventReporter.reportExposure(adInfo);
                    // Show handling mirrors the native paths: notify, report show and exposure,
                    // then preload for the same slot.
                    AdCacheManager.getInstance().preloadDrawAdWf(adSlot);
                }

                @Override
                public void onRenderFail(View view, String msg, int errorCode) {
                    if (interactionListener != null) {
                        interactionListener.onRenderFail(view, msg, errorCode);
                    }
                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {
                    if (interactionListener != null) {
                        interactionListener.onRenderSuccess(view, width, height);
                    }
                }
            });

            // No countdown exists on the express path; playback events are only forwarded and
            // reported.
            ttExpressAd.setVideoAdListener(new TTNativeExpressAd.ExpressVideoAdListener() {
                @Override
                public void onVideoAdStartPlay() {
                    videoStartTime = System.currentTimeMillis();
                    if (videoListener != null) {
                        videoListener.onVideoAdStartPlay();
                    }
                }

                @Override
                public void onVideoAdPaused() {
                    AdEventReporter.reportVideoPause(adInfo, System.currentTimeMillis() - videoStartTime);
                    videoStartTime = 0;
                    if (videoListener != null) {
                        videoListener.onVideoAdPaused();
                    }
                }

                @Override
                public void onVideoAdContinuePlay() {
                    if (videoListener != null) {
                        videoListener.onVideoAdContinuePlay();
                    }
                }

                @Override
                public void onVideoAdComplete() {
                    AdEventReporter.reportVideoComplete(adInfo);
                    if (videoListener != null) {
                        videoListener.onVideoAdComplete();
                    }
                }

                @Override
                public void onClickRetry() {
                }

                @Override
                public void onVideoError(int errorCode, int extraCode) {
                    if (videoListener != null) {
                        videoListener.onVideoError(errorCode, extraCode);
                    }
                    AdEventReporter.reportError(adInfo.requestId, "tt", 60009, errorCode + ":" + extraCode);
                }

                @Override
                public void onVideoLoad() {
                    if (videoListener != null) {
                        videoListener.onVideoLoad();
                    }
                }

                @Override
                public void onProgressUpdate(long current, long duration) {
                    if (videoListener != null) {
                        videoListener.onProgressUpdate(current, duration);
                    }
                }
            });

            // As on the native path, only interaction type 4 gets a download listener, with active
            // and finished each reported once.
            if (ttExpressAd.getInteractionType() == 4) {
                //设置下载监听
                ttExpressAd.setDownloadListener(new TTAppDownloadListener() {
                    boolean activeReported = false;
                    boolean finishReported = false;

                    @Override
                    public void onIdle() {
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {

                        //只针对第一次下载上报
                        if (!activeReported) {
                            AdEventReporter.reportDownloadActive(adInfo);
                            activeReported = true;
                        }
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        if (!finishReported) {
                            AdEventReporter.reportDownloadFinished(adInfo);
                            if(adInfo!=null){
                                AdRecordWriter.write(adInfo.slotId, adInfo);
                            }
                            finishReported = true;
                        }
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {

                    }
                });
            }

            // Rendering completes asynchronously; the caller receives the view through
            // onRenderSuccess in the listener registered above.
            ttExpressAd.render();

        } else if ("ks".equalsIgnoreCase(source) && ksDrawAd != null) {
            // The "ks" view is requested from the SDK with the current tracked activity and
            // reported immediately, before the interaction listener below is attached.
            if(listener != null){
                float screenWidth = UIUtils.getScreenWidthDp(UnionActivityUtils.getInstance().getCurrentActivity());
                float screenHeight = UIUtils.getHeight(UnionActivityUtils.getInstance().getCurrentActivity());
                listener.onRenderSuccess(ksDrawAd.getDrawView(UnionActivityUtils.getInstance().getCurrentActivity()), screenWidth, screenHeight);
            }
            // Show, click and playback for "ks" all arrive through this one listener.
            ksDrawAd.setAdInteractionListener(new KsDrawAd.AdInteractionListener() {
                @Override
                public void onAdShow() {
                    if (interactionListener != null) {
                        interactionListener.onAdShow(null, 0);
                    }
                    AdEventReporter.reportShow(adInfo);
                    AdEventReporter.reportExposure(adInfo);
                    AdCacheManager.getInstance().preloadDrawAdWf(adSlot);
                }

                @Override
                public void onAdClicked() {
                    if (interactionListener != null) {
                        interactionListener.onAdClick(null, 0);
                    }
                    AdEventReporter.reportClick(adInfo);
                }

                @Override
                public void onVideoPlayStart() {
                    videoStartTime = System.currentTimeMillis();
                    if (videoListener != null) {
                        videoListener.onVideoAdStartPlay();
                    }

                    // Same scene 1 countdown as the "tt" compact layout, but the label it writes
                    // belongs to ksViewHolder.
                    if(scene == 1&&adInfo!=null&&adInfo.durationMillis>0) {
                        if(countdownTimer!=null){
                            countdownTimer.cancel();
                            countdownTimer = null;
                        }
                        remainingMillis = adInfo.durationMillis;
                        countdownTimer = new CountDownTimer(remainingMillis, 1000) {
                            public void onTick(long millisUntilFinished) {
                                try {
                                    remainingMillis = remainingMillis - 1000;
                                    if (millisUntilFinished < 0) {
                                        ksViewHolder.ad_video_time.setText("0s");
                                    } else {
                                        ksViewHolder.ad_video_time.setText(millisUntilFinished/1000 + "s");
                                    }
                                } catch (Exception e) {}
                            }
                            public void onFinish() {

                            }
                        };
                        countdownTimer.start();
                    }

                }

                @Override
                public void onVideoPlayPause() {
                    // The pause report uses the same start-to-pause measurement as the other
                    // sources, then cancels the shared countdown.
                    AdEventReporter.reportVideoPause(adInfo, System.currentTimeMillis() - videoStartTime);
                    videoStartTime = 0;
                    if (videoListener != null) {
                        videoListener.onVideoAdPaused();
                    }
                    if(countdownTimer!=null){
                        countdownTimer.cancel();
                    }
                }

                @Override
                public void onVideoPlayResume() {
                    if (videoListener != null) {
                        videoListener.onVideoAdContinuePlay();
                    }

                    // Resume restarts the countdown from remainingMillis; paused after six ticks
                    // from 15000, it restarts at 9000.
                    if(scene == 1&&adInfo!=null&&remainingMillis>0) {
                        if(countdownTimer!=null){
                            countdownTimer.cancel();
                            countdownTimer = null;
                        }
                        countdownTimer = new CountDownTimer(remainingMillis, 1000) {
                            public void onTick(long millisUntilFinished) {
                                try {
                                    remainingMillis = remainingMillis - 1000;
                                    if (millisUntilFinished < 0) {
                                        ksViewHolder.ad_video_time.setText("0s");
                                    } else {
                                        ksViewHolder.ad_video_time.setText(millisUntilFinished/1000 + "s");
                                    }
                                } catch (Exception e) {}
                            }
                            public void onFinish() {

                            }
                        };
                        countdownTimer.start();
                    }

                }

                @Override
                public void onVideoPlayEnd() {
                    AdEventReporter.reportVideoComplete(adInfo);
                    if (videoListener != null) {
                        videoListener.onVideoAdComplete();
                    }
                }

                // This callback carries no codes, so the listener and the report both receive a
                // fixed 403 pair.
                @Override
                public void onVideoPlayError() {
                    if (videoListener != null) {
                        videoListener.onVideoError(403, 403);
                    }
                    AdEventReporter.reportError(adInfo.requestId, "ks", 60009, "403:403");
                }
            });
        }
    }

    /**
     * Inflates the "gdt" layout, fills it by scene, binds it to the SDK and hooks video and event
     * callbacks; gdtViewHolder is replaced on every call.
     */
    private View createGdtView(final NativeUnifiedADData nativeUnifiedADData) {
        if (nativeUnifiedADData == null) return null;
        final Context context = AdUnionTool.getAdTool().getContext();
        final View view = LayoutInflater.from(context).inflate(R.layout.listitem_gdt_ad_draw_video, null);
        gdtViewHolder = new GDTDrawVideoAdViewHolder(view);

        // Exceptions while filling and binding are swallowed, so the media and event listeners
        // below are still attached even if binding fails part way.
        try {
            // Scene 3 hides the info block until the exposure callback slides it in; scene 0 hides
            // it too, further down.
            if(scene == 3){
                gdtViewHolder.adInfoContainer.setVisibility(View.GONE);
            }

            // Scene 1 shows the reward description and shows the countdown label only for a
            // positive durationMillis; other scenes show the title instead.
            if(scene == 1){
                gdtViewHolder.adInfoContainer.setVisibility(View.VISIBLE);
                if(adInfo!=null&&adInfo.durationMillis>0) {
                    gdtViewHolder.ad_video_time.setVisibility(View.VISIBLE);
                }else {
                    gdtViewHolder.ad_video_time.setVisibility(View.GONE);
                }
                gdtViewHolder.tv_ad_desc.setText(context.getResources().getString(R.string.ad_draw_reward_desc));
            }else{
                gdtViewHolder.ad_video_time.setVisibility(View.GONE);
                gdtViewHolder.tv_ad_desc.setText(nativeUnifiedADData.getTitle());
            }
            final List<View> clickViews = new ArrayList<>();
            final List<View> creativeViews = new ArrayList<>();

            // Scene 0 swaps the info block for the app detail card; every other scene keeps the
            // compact title and action row.
            if(scene == 0){
                gdtViewHolder.adInfoContainer.setVisibility(View.GONE);
                gdtViewHolder.rl_ad_detail_card.setVisibility(View.VISIBLE);

                // The app name comes from the SDK's app info when present and non-empty, otherwise
                // from adInfo; it stays empty if both are missing.
                String appName = "";
                if (nativeUnifiedADData.getAppMiitInfo() != null) {
                    appName = nativeUnifiedADData.getAppMiitInfo().getAppName();
                }
                if (TextUtils.isEmpty(appName)) {
                    if (adInfo != null) {
                        appName = adInfo.appName;
                    }
                }
                gdtViewHolder.tv_app_name.setText(appName);

                gdtViewHolder.tv_app_desc.setText(nativeUnifiedADData.getTitle());

                gdtViewHolder.tv_video_ad_action.setText(nativeUnifiedADData.isAppAd() ? R.string.feed_ad_action_download : R.string.feed_ad_action_landing);

                // Only the icon is a creative view and only the action text a click view in the
                // card layout.
                creativeViews.add(gdtViewHolder.iv_app_icon);
                clickViews.add(gdtViewHolder.tv_video_ad_action);
                Glide.with(context).load(nativeUnifiedADData.getIconUrl()).into(gdtViewHolder.iv_app_icon);

                gdtViewHolder.iv_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Close just hides the card; nothing brings it back for this view.
                        gdtViewHolder.rl_ad_detail_card.setVisibility(View.GONE);
                    }
                });

            }else {

                gdtViewHolder.ad_title.setText(nativeUnifiedADData.getTitle());
                gdtViewHolder.ad_action.setText(nativeUnifiedADData.isAppAd() ? R.string.feed_ad_action_download : R.string.feed_ad_action_landing);
                // Writes the SDK icon URL into the shared adInfo object, so the confirmation
                // dialog built from adInfo below can use it.
                adInfo.iconUrl = nativeUnifiedADData.getIconUrl();
                // Non-app ads register the title as a creative view; app ads route a title tap
                // through the confirmation dialog instead.
                if (!nativeUnifiedADData.isAppAd()) {
                    creativeViews.add(gdtViewHolder.layoutTitle);
                } else {
                    gdtViewHolder.layoutTitle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //弹框逻辑
                            Dialog dialog = UnionSDKDialog.showDownloadSureDialog(context, new UnionSDKDialog.OnDownloadDialogBtnClickListener() {
                                @Override
                                public void onCancel() {
                                    if (customItemClickListener != null) {
                                        customItemClickListener.onCancel();
                                    }

                                }

                                @Override
                                public void onDownload() {
                                    // layoutAction is added to clickViews below, so the simulated
                                    // click goes through the SDK binding.
                                    gdtViewHolder.layoutAction.performClick();
                                    if (customItemClickListener != null) {
                                        customItemClickListener.onDownload();
                                    }
                                }
                            }, adInfo);

                            if (customItemClickListener != null) {
                                // The pattern type is passed where the "tt" path passes its
                                // interaction type.
                                customItemClickListener.onTitleClick(nativeUnifiedADData.getAdPatternType());
                            }

                            if (UnionActivityUtils.getInstance().getCurrentActivity() == null
                                    || UnionActivityUtils.getInstance().getCurrentActivity().isDestroyed()
                                    || UnionActivityUtils.getInstance().getCurrentActivity().isFinishing()) {
                                return;
                            }

                            dialog.show();
                        }
                    });
                }
                // The action row is a click view in every non-zero scene.
                clickViews.add(gdtViewHolder.layoutAction);
            }


            // Binds the container with the collected click and creative views; no layout params
            // are passed.
            nativeUnifiedADData.bindAdToView(context, gdtViewHolder.layout_container_ad, null, clickViews, creativeViews);
        }catch (Exception ignored){
        }

        // Only pattern type 2 binds the video container and playback callbacks; other types get
        // none of the video events below.
        if(nativeUnifiedADData.getAdPatternType() == 2){
            //绑定视频容器和视频回调
            VideoOption.Builder builder = new VideoOption.Builder();
            //设置控制自动播放的网络条件
            builder.setAutoPlayPolicy(1);
            //设置是否静音
            builder.setAutoPlayMuted(false);
            //设置进入详情页面上的播放是否静音
            builder.setDetailPageMuted(true);
            //控制是否有进度条
            builder.setNeedProgressBar(false);

            // Playback callbacks mirror the other sources: start, pause, resume and completion
            // drive the countdown and the reports.
            nativeUnifiedADData.bindMediaView(gdtViewHolder.video_layout, builder.build(),new NativeADMediaListener() {


                @Override
                public void onVideoInit() {

                }

                @Override
                public void onVideoLoading() {

                }

                @Override
                public void onVideoReady() {

                }

                // The duration reported here is ignored; only the load event is forwarded.
                @Override
                public void onVideoLoaded(int videoDuration) {
                    if (videoListener != null) {
                        videoListener.onVideoLoad();
                    }
                }

                @Override
                public void onVideoStart() {
                    videoStartTime = System.currentTimeMillis();
                    if (videoListener != null) {
                        videoListener.onVideoAdStartPlay();
                    }
                    // As on the other sources, the countdown starts only in scene 1 with a
                    // positive durationMillis.
                    if(scene == 1&&adInfo!=null&&adInfo.durationMillis>0) {
                        if (countdownTimer != null) {
                            countdownTimer.cancel();
                            countdownTimer = null;
                        }
                        remainingMillis = adInfo.durationMillis;
                        countdownTimer = new CountDownTimer(remainingMillis, 1000) {
                            public void onTick(long millisUntilFinished) {
                                try {
                                    remainingMillis = remainingMillis - 1000;
                                    if (millisUntilFinished < 0) {
                                        gdtViewHolder.ad_video_time.setText("0s");
                                    } else {
                                        gdtViewHolder.ad_video_time.setText(millisUntilFinished / 1000 + "s");
                                    }
                                } catch (Exception e) {
                                }
                            }

                            public void onFinish() {

                            }
                        };
                        countdownTimer.start();
                    }
                }

                @Override
                public void onVideoPause() {
                    AdEventReporter.reportVideoPause(adInfo, System.currentTimeMillis() - videoStartTime);
                    videoStartTime = 0;
                    if (videoListener != null) {
                        videoListener.onVideoAdPaused();
                    }
                    if(countdownTimer!=null){
                        countdownTimer.cancel();
                    }
                }

                @Override
                public void onVideoResume() {
                    if (videoListener != null) {
                        videoListener.onVideoAdContinuePlay();
                    }

                    // Resume does not check scene, but remainingMillis is only set by a scene 1
                    // start, so in other scenes it stays 0 and no timer is created.
                    if(countdownTimer!=null){
                        countdownTimer.cancel();
                        countdownTimer = null;
                    }
                    if(remainingMillis>0) {
                        countdownTimer = new CountDownTimer(remainingMillis, 1000) {
                            public void onTick(long millisUntilFinished) {
                                try {
                                    remainingMillis = remainingMillis - 1000;
                                    if (millisUntilFinished < 0) {
                                        gdtViewHolder.ad_video_time.setText("0s");
                                    } else {
                                        gdtViewHolder.ad_video_time.setText(millisUntilFinished / 1000 + "s");
                                    }
                                } catch (Exception e) {
                                }
                            }

                            public void onFinish() {
                            }
                        };
                        countdownTimer.start();
                    }

                }

                @Override
                public void onVideoCompleted() {
                    AdEventReporter.reportVideoComplete(adInfo);
                    if (videoListener != null) {
                        videoListener.onVideoAdComplete();
                    }
                    // Completion forces the label to "0s", since the countdown may stop a tick
                    // before reaching zero.
                    if(gdtViewHolder.ad_video_time!=null)
                        gdtViewHolder.ad_video_time.setText("0s");
                }

                @Override
                public void onVideoError(AdError adError) {
                    if (videoListener != null) {
                        // The single SDK error code is passed as both error codes; the report
                        // joins it with the message instead.
                        videoListener.onVideoError(adError.getErrorCode(), adError.getErrorCode());
                    }
                    AdEventReporter.reportError(adInfo.requestId, "gdt", 60009, adError.getErrorCode() + ":" + adError.getErrorMsg());
                }

                @Override
                public void onVideoStop() {

                }

                @Override
                public void onVideoClicked() {

                }
            });
        }
        // Exposure, click, error and app-status events from the SDK are handled here for every
        // pattern type.
        nativeUnifiedADData.setNativeAdEventListener(new NativeADEventListener() {
            @Override
            public void onADExposed() {
                if (interactionListener != null) {
                    interactionListener.onAdShow(null, 0);
                }
                AdEventReporter.reportShow(adInfo);
                AdEventReporter.reportExposure(adInfo);
                AdCacheManager.getInstance().preloadDrawAdWf(adSlot);

                // Same scene 3 slide-in as the "tt" compact layout, triggered by exposure instead
                // of show.
                final RelativeLayout target=gdtViewHolder!=null ? gdtViewHolder.adInfoContainer : null;
                if(target==null){
                    return;
                }
                try {
                    if (scene == 3) {
                        target.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (target != null) {
                                    final TranslateAnimation transAnim = new TranslateAnimation(
                                            Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF,
                                            1.0F,Animation.RELATIVE_TO_SELF,0.0F);
                                    transAnim.setDuration(400);

                                    target.postDelayed(new Runnable() {
                                        public void run() {
                                            target.setVisibility(View.VISIBLE);
                                            target.startAnimation(transAnim);
                                        }
                                    }, 500L);
                                }
                            }
                        }, 3000);
                    }
                } catch (Exception e) {/* Do nothing. */}
            }

            @Override
            public void onADClicked() {
                if (interactionListener != null) {
                    interactionListener.onAdClick(null, 0);
                }
                AdEventReporter.reportClick(adInfo);
            }

            // SDK errors reach the caller as render failures with a null view.
            @Override
            public void onADError(AdError adError) {
                if (interactionListener != null) {
                    interactionListener.onRenderFail(null, adError.getErrorMsg(), adError.getErrorCode());
                }
            }

            // Refreshes the action labels whenever the SDK reports a status change; exceptions are
            // swallowed, so a change after release leaves the labels alone.
            @Override
            public void onADStatusChanged() {
                try {
                    // Non-app ads always show the landing label, and only on ad_action.
                    if (!nativeUnifiedADData.isAppAd()) {
                        gdtViewHolder.ad_action.setText(R.string.feed_ad_action_landing);
                        return;
                    }
                    // App status codes map to labels on both action views; any code not listed
                    // gets the landing label.
                    switch (nativeUnifiedADData.getAppStatus()) {
                        case 1:
                            gdtViewHolder.ad_action.setText(R.string.draw_ad_action_open);
                            gdtViewHolder.tv_video_ad_action.setText(R.string.draw_ad_action_open);
                            break;
                        case 8:
                            gdtViewHolder.ad_action.setText("安装");
                            gdtViewHolder.tv_video_ad_action.setText("安装");
                            break;
                        case 4:
                            // Shows the SDK's progress value followed by a percent sign, so a
                            // progress of 37 ends in "37%".
                            gdtViewHolder.ad_action.setText("下载" + nativeUnifiedADData.getProgress() + "%");
                            gdtViewHolder.tv_video_ad_action.setText(("下载" + nativeUnifiedADData.getProgress() + "%"));
                            break;
                        case 16:
                            gdtViewHolder.ad_action.setText("下载失败，重新下载");
                            gdtViewHolder.tv_video_ad_action.setText("下载失败，重新下载");
                            break;
                        case 0:
                        case 32:
                            gdtViewHolder.ad_action.setText(R.string.feed_ad_action_download);
                            gdtViewHolder.tv_video_ad_action.setText(R.string.feed_ad_action_download);
                            break;
                        default:
                            gdtViewHolder.ad_action.setText(R.string.feed_ad_action_landing);
                            gdtViewHolder.tv_video_ad_action.setText(R.string.feed_ad_action_landing);
                            break;
                    }
                }catch (Exception e){

                }
            }
        });
        // Returned even when binding threw above, so the caller still receives the inflated view.
        return view;
    }

    /**
     * Starts playback for "adx" and the detail-panel animation for the "tt" feed detail layout;
     * the other sources and scenes do nothing here.
     */
    @Override
    public void render() {
        if ("adx".equalsIgnoreCase(source) && adxDrawAd != null) {
            // startVideo is posted to the main looper, so render() may be called from any thread
            // on this path.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    adxDrawAd.startVideo();
                }
            });

        }else if ("tt".equalsIgnoreCase(source) && ttFeedAd != null ) {
            // Only scenes outside 1 to 3 have drawViewHolder, which setInteractionListener must
            // already have built.
            if(scene != 1 && scene != 2 && scene != 3) {
                // Cancelling the previous animator keeps repeated render() calls from running two
                // animations on the same panel.
                if(detailAnimator!=null) {
                    detailAnimator.cancel();
                    detailAnimator = null;
                }

                // The action button and card are hidden again, so each render replays the full
                // reveal.
                drawViewHolder.btn_video_ad_action.setVisibility(View.GONE);
                drawViewHolder.rl_ad_detail_card.setVisibility(View.GONE);

                // The card is parked at -1000, the same offset the close handler uses, so the end
                // callback can slide it in to 0.
                drawViewHolder.rl_ad_detail_card.setTranslationX(-1000);
                drawViewHolder.rl_ad_detail_card.clearAnimation();
                drawViewHolder.ll_ad_detail.setTranslationX(0);
                drawViewHolder.ll_ad_detail.clearAnimation();
                drawViewHolder.btn_video_ad_action.setSelected(false);

                // The animator is loaded with the AdTool context, not the AdUnionTool context used
                // to inflate the layouts.
                detailAnimator = AnimatorInflater.loadAnimator(AdTool.getAdTool().getContext(), R.animator.draw_video_detail_anim);
                detailAnimator.setTarget(drawViewHolder.ll_ad_detail);
                detailAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // new Handler() binds to the calling thread's Looper, so render() must be
                        // called on a Looper thread such as the main thread. The button appears
                        // 3000 ms after the detail animation starts and is selected at 5000 ms,
                        // unless release() has removed both steps first.
                        if (detailHandler == null) {
                            detailHandler = new Handler();
                        }
                        detailHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                drawViewHolder.btn_video_ad_action.setVisibility(View.VISIBLE);
                            }
                        }, 3000);

                        detailHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                drawViewHolder.btn_video_ad_action.setSelected(true);
                            }
                        }, 5000);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // After the detail panel animation ends, the card is shown and slides from
                        // -1000 to 0 over 300 ms.
                        drawViewHolder.rl_ad_detail_card.setVisibility(View.VISIBLE);
                        drawViewHolder.rl_ad_detail_card.animate().translationX(0).setDuration(300).start();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

                // The start callback above schedules the button steps through detailHandler once
                // the animation starts.
                detailAnimator.start();
            }
        }
    }

    /**
     * Only the "gdt" ad has a resume step; other sources ignore the call.
     */
    @Override
    public void resume(){
        if(gdtData!=null){
            gdtData.resume();
        }
    }

    /**
     * Returns adInfo.source, which can differ from the source field used for dispatch; null when
     * adInfo is absent.
     */
    @Override
    public String source() {
        if (adInfo != null) {
            return adInfo.source;
        }

        return null;
    }

    /**
     * cpm comes unparsed from adInfo; "0" when adInfo is absent.
     */
    @Override
    public String getCpm() {
        if (adInfo != null) {
            return adInfo.cpm;
        }
        return "0";
    }

    /**
     * "adx" takes the id from the ad object, the other sources from adInfo; an empty string when
     * nothing matches.
     */
    @Override
    public String getId() {
        if ("adx".equalsIgnoreCase(source) && adxDrawAd != null) {
            return adxDrawAd.getId();
        }else if ("tt".equalsIgnoreCase(source) && adInfo != null) {
            return adInfo.id;
        }else if ("ks".equalsIgnoreCase(source) && adInfo != null) {
            return adInfo.id;
        }else if ("gdt".equalsIgnoreCase(source) && adInfo != null) {
            return adInfo.id;
        }
        return "";
    }

    /**
     * Empty when adInfo is absent, otherwise whatever adInfo.wfSort holds, which may itself be
     * null.
     */
    @Override
    public String getWfSort() {
        if (adInfo == null) {
            return "";
        }
        return adInfo.wfSort;
    }

    /**
     * Read when a title tap or dialog button fires, so it may be replaced at any time.
     */
    @Override
    public void setCustomItemClickListener(CustomItemClickListener customItemClickListener) {
        this.customItemClickListener = customItemClickListener;
    }

    /**
     * The age is compared with adInfo.cacheTimeMillis when it is positive; with 600000 ms, an ad
     * created 11 minutes ago returns false.
     */
    @Override
    public boolean isValid() {
        long cacheTime = 20 * 60 * 1000; //默认20分钟
        if (adInfo != null && adInfo.cacheTimeMillis > 0) {
            cacheTime = adInfo.cacheTimeMillis;
        }
        return (System.currentTimeMillis() - createTime) < cacheTime;
    }

    /**
     * -1 marks a missing adInfo.
     */
    @Override
    public int getProType() {
        if (adInfo == null) {
            return -1;
        }
        return adInfo.proType;
    }

    /**
     * Frees only the "gdt" and "tt" feed SDK objects; references, views and timers are cleared by
     * release().
     */
    @Override
    public void destroy() {
        if (gdtData != null) {
            gdtData.destroy();
        }
        if (ttFeedAd != null) {
            ttFeedAd.destroy();
        }
    }

    /**
     * Same dispatch as getId: "adx" reads the ad object, the others read adInfo.
     */
    @Override
    public String getTitle() {
        if ("adx".equalsIgnoreCase(source) && adxDrawAd != null) {
            return adxDrawAd.getTitle();
        }else if ("tt".equalsIgnoreCase(source) && adInfo != null) {
            return adInfo.title;
        }else if ("ks".equalsIgnoreCase(source) && adInfo != null) {
            return adInfo.title;
        }else if ("gdt".equalsIgnoreCase(source) && adInfo != null) {
            return adInfo.title;
        }

        return "";
    }

    /**
     * Non-"adx" sources convert durationMillis to seconds as a double, so 15500 gives 15.5; 0 when
     * nothing matches.
     */
    @Override
    public double getVideoDuration() {
        if ("adx".equalsIgnoreCase(source) && adxDrawAd != null) {
            return adxDrawAd.getDuration();
        }else if ("tt".equalsIgnoreCase(source) && adInfo != null) {
            return adInfo.durationMillis/1000.0;
        }else if ("ks".equalsIgnoreCase(source) && adInfo != null) {
            return adInfo.durationMillis/1000.0;
        }else if ("gdt".equalsIgnoreCase(source) && adInfo != null) {
            return adInfo.durationMillis/1000.0;
        }
        return 0;
    }

    /**
     * Whole seconds since construction as text, truncated; an age of 90500 ms returns "90".
     */
    @Override
    public String getCacheTime() {
        return (System.currentTimeMillis() - createTime)/1000+"";
    }

    /**
     * The "tt" feed and "gdt" paths return the view built in setInteractionListener and so give
     * null before it runs; the express and "ks" paths ask their SDK each time.
     */
    @Override
    public View getDrawView() {
        if ("adx".equalsIgnoreCase(source) && adxDrawAd != null) {
            return adxDrawAd.getView();
        }else if ("tt".equalsIgnoreCase(source) && ttFeedAd != null) {
            return adView;
        }else if ("tt".equalsIgnoreCase(source) && ttExpressAd != null) {
            return ttExpressAd.getExpressAdView();
        }else if ("ks".equalsIgnoreCase(source) && ksDrawAd != null) {
            return ksDrawAd.getDrawView(UnionActivityUtils.getInstance().getCurrentActivity());
        }else if ("gdt".equalsIgnoreCase(source) && gdtData != null) {
            return adView;
        }

        return null;
    }

    /**
     * Replaces the object used by every later report and getter, including callbacks already
     * registered, because they read the field when they fire.
     */
    @Override
    public void setAdInfo(AdInfo adInfo) {
        this.adInfo = adInfo;
    }

    @Override
    public AdInfo getAdInfo() {
        return adInfo;
    }

    /**
     * Drops the ad references and holders, and cancels the animator, its delayed steps and the
     * shared countdown even if another instance started it. The animator's listener is removed
     * before the cancel, so its end step never runs against the dropped holder.
     */
    @Override
    public void release() {
        // The "adx" ad is destroyed and dropped.
        if (adxDrawAd != null) {
            adxDrawAd.destroy();
            adxDrawAd = null;
        }
        // The "tt" feed ad is only dropped here; destroy() is the method that calls its own
        // destroy.
        if (ttFeedAd != null) {
            ttFeedAd = null;
        }
        // The express ad is destroyed here, while its reference stays in the field.
        if (ttExpressAd != null) {
            ttExpressAd.destroy();
        }
        if (ksDrawAd != null) {
            ksDrawAd = null;
        }
        drawViewHolder = null;
        gdtViewHolder = null;
        adView = null;
        if(detailAnimator!=null) {
            detailAnimator.removeAllListeners();
            detailAnimator.cancel();
            detailAnimator = null;
        }
        // Removes every pending message on the handler, including the delayed button steps posted
        // by render().
        if (detailHandler != null) {
            detailHandler.removeCallbacksAndMessages(null);
        }
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        // Callbacks that fire after release find null listeners and skip notifying them, while
        // reports that only need adInfo still go out.
        interactionListener = null;
        videoListener = null;
        customItemClickListener = null;
    }
}
