/*
 * Connects this union ad layer to the Noah ad SDK. initSdk configures and starts the SDK once,
 * guarded by a static flag. The three load methods request splash, native feed and rewarded video
 * ads, build an AdInfo from the UnionAdSlot for each result, report events through AdEventReporter
 * and hand a wrapper to the caller's listener or loader. When a request cannot start or fails,
 * control goes to the fallback AdLoader while it still has sources, and otherwise to the
 * listener's onError. After a bidding round, notifyBiddingWin and notifyBiddingLoss send the
 * outcome and a competing price to the Noah ad object held inside the wrapper.
 */
package com.lannevel.union.sdk.bidding;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.base.GlobalConfig;
import com.lannevel.adx.sdk.entity.BiddingReportData;
import com.lannevel.adx.sdk.utils.AppListUtils;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.ad.AdInfo;
import com.lannevel.union.sdk.ad.RewardVideoWrapper;
import com.lannevel.union.sdk.ad.SplashAdWrapper;
import com.lannevel.union.sdk.ad.UnionAdWrapper;
import com.lannevel.union.sdk.ad.VideoAdConfig;
import com.lannevel.union.sdk.dispatch.AdCacheChecker;
import com.lannevel.union.sdk.dispatch.AdCacheManager;
import com.lannevel.union.sdk.dispatch.AdRewardTracker;
import com.lannevel.union.sdk.dispatch.BiddingReportHelper;
import com.lannevel.union.sdk.loader.AdLoader;
import com.lannevel.union.sdk.report.AdEventReporter;
import com.lannevel.union.sdk.ui.FeedDialogUtils;
import com.noah.api.AdError;
import com.noah.api.BiddingInfo;
import com.noah.api.BiddingInfoList;
import com.noah.api.NativeAd;
import com.noah.api.NoahSdk;
import com.noah.api.NoahSdkConfig;
import com.noah.api.RewardedVideoAd;
import com.noah.api.SplashAd;
import com.noah.replace.ISplashRewardListener;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds only static methods, and the initialization flag is the one piece of state they share;
 * splash and reward loads refuse to start until initSdk has set it.
 */
public final class BiddingNotifier {
    /**
     * Set only after NoahSdk.init returns without throwing and never cleared, so later initSdk
     * calls do nothing, while a call that threw can be repeated.
     */
    private static boolean sdkInitialized = false;

    /**
     * Does nothing when the app key is null or empty or the SDK is already up. The outer settings
     * object is consulted by the SDK for device and package data, and the second GlobalConfig is
     * built with defaults. A successful start reports status 1; any exception reports status 0
     * with the exception message, or "" when the message is null, and leaves the flag false.
     */
    public static void initSdk(final Application app, final String appKey) {
        try {
            if (!TextUtils.isEmpty(appKey) && !sdkInitialized) {
                // Hardware and telephony identifiers are not handed to the SDK.
                final NoahSdkConfig config = new NoahSdkConfig
                        .Builder()
                        .setAppKey(appKey)
                        .setOuterSettings(new NoahSdkConfig.NoahOuterSettings() {

                            @Override
                            public List<PackageInfo> getInstalledPackages(PackageManager packageManager, int flags) {
                                // Only packages named by AppListUtils are returned, and the flags
                                // argument is ignored in favour of 0. If looking up one name
                                // throws, the loop stops and the entries gathered so far are
                                // returned, so the list can be partial or empty.
                                List<PackageInfo> packages = new ArrayList<>();
                                try {
                                    for (String packageName : AppListUtils.getInstance().getInstalledPackageNames(app)) {
                                        packages.add(packageManager.getPackageInfo(packageName, 0));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return packages;
                            }

                            @Override
                            public String getImei(TelephonyManager telephonyManager, int slot) {
                                return "";
                            }

                            @Override
                            public String getDeviceId(TelephonyManager telephonyManager, int slot) {
                                return "";
                            }

                            @Override
                            public byte[] getHardwareAddress(NetworkInterface networkInterface) {
                                return null;
                            }

                            @Override
                            public String getMacAddress(WifiInfo wifiInfo) {
                                return "";
                            }

                            @Override
                            public String getImei(TelephonyManager telephonyManager) {
                                return "";
                            }

                            @Override
                            public String getDeviceId(TelephonyManager telephonyManager) {
                                return "";
                            }

                            @Override
                            public String getOAID() {
                                // Both OAID getters return the same value from the adx
                                // GlobalConfig, so the SDK sees one identifier whichever it asks
                                // for.
                                return GlobalConfig.getOAID();
                            }

                            @Override
                            public String getOAID2() {
                                return GlobalConfig.getOAID();
                            }
                            @Override
                            public boolean grantOaidPermission() {
                                // Answers that the OAID permission is granted without asking
                                // anything of the user or the system.
                                return true;
                            }})
                        .build();
                // Written with its full package name because the simple name GlobalConfig already
                // refers to the imported adx configuration class used for the OAID above.
                final com.noah.api.GlobalConfig companyConfig = new com.noah.api.GlobalConfig
                        .Builder()
                        .build();
                // The flag is set after init returns, so an exception thrown by init skips it and
                // the status-1 report and goes to the catch block.
                NoahSdk.init(app, config, companyConfig);
                sdkInitialized = true;
                AdEventReporter.reportSdkInit("noah", 1, "");
            }
        } catch (Exception e) {
            AdEventReporter.reportSdkInit("noah", 0, e.getMessage() != null ? e.getMessage() : "");
            e.printStackTrace();
        }
    }

    /**
     * Requests one splash ad for the slot's unit id. The wrapper is created before the request so
     * every callback below shares it; until onAdLoaded stores an AdInfo in it, getAdInfo returns
     * whatever the wrapper started with. In bidding mode no failure reports are sent from the
     * callbacks, but fallback and onError behave the same.
     */
    public static void loadSplashAd(final UnionAdSlot request,
                                    final UnionSplashAd.UnionSplashAdListener listener,
                                    final AdLoader fallbackLoader,
                                    final String externalStrategyId,
                                    long timeoutMillis,
                                    final boolean isBidding) {
        if (request == null || !sdkInitialized) {
            if (listener != null) {
                // Falls back only when the SDK is not initialized and a loader with sources left
                // exists. A null request with an initialized SDK always goes to onError: flag true
                // makes the negated condition false. With the flag false, a non-null loader that
                // is not exhausted gets fallback("noah").
                if (!(sdkInitialized || fallbackLoader == null || fallbackLoader.isExhausted())) {
                    fallbackLoader.fallback("noah");
                } else {
                    listener.onError(60001, "noah\u8bf7\u6c42\u5f00\u5c4f\u5e7f\u544a\u9519\u8bef");
                }
            }
            // The failure report runs even with no listener; it uses code 60006 when the SDK is
            // not initialized and 60001 otherwise, and slot id 0 when the request is null.
            AdEventReporter.reportFail(request == null ? 0 : request.getSlotId(), "noah", !sdkInitialized ? 60006 : 60001, "");
            return;
        }

        // The request event is sent before the SDK call, so it is recorded even if the SDK never
        // answers.
        AdEventReporter.reportRequest(request, "noah");

        final SplashAdWrapper wrapper = new SplashAdWrapper("noah");

        SplashAd.getAd(AdUnionTool.getAdTool().getContext(), null, request.getUnitId(), new SplashAd.AdListener() {
            // One flag per splash request, so the core click report and GdtAdHandler run at most
            // once for this ad however many clicks the SDK reports.
            private boolean clickReported;
            @Override
            public void onAdExtraStat(int errorCode, String content, Map<String, String> map) {
            }

            @Override
            public void onAdReward(ISplashRewardListener iSplashRewardListener) {
            }

            @Override
            public void onAdShown(SplashAd splashAd) {
                // Show, time-over and skip events are always reported, and are forwarded only when
                // the caller has set an interaction listener on the wrapper after receiving it in
                // onLoad.
                AdEventReporter.reportShow(wrapper.getAdInfo());
                if (wrapper.getInteractionListener() != null) {
                    wrapper.getInteractionListener().onAdShow(null);
                }
            }

            @Override
            public void onInterceptClick(int type, Map<String, String> params) {
            }

            @Override
            public void onAdClicked(SplashAd splashAd) {
                AdEventReporter.reportClick(wrapper.getAdInfo());
                if (wrapper.getInteractionListener() != null) {
                    wrapper.getInteractionListener().onAdClick(null);
                }
                // Core click tracking applies only when the loaded AdInfo has clickTrack set; the
                // ordinary click report and listener call above happen on every click.
                if (wrapper.getAdInfo() != null && wrapper.getAdInfo().clickTrack && !clickReported) {
                    AdEventReporter.reportCoreClick(wrapper.getAdInfo());
                    GdtAdHandler.handleClick(wrapper.getAdInfo().gdtId, wrapper.getAdInfo());
                    clickReported = true;
                }
            }

            @Override
            public void onAdTimeOver(SplashAd splashAd) {
                AdEventReporter.reportTimeOver(wrapper.getAdInfo());
                if (wrapper.getInteractionListener() != null) {
                    wrapper.getInteractionListener().onAdTimeOver();
                }
            }

            @Override
            public void onAdSkip(SplashAd splashAd) {
                AdEventReporter.reportSkip(wrapper.getAdInfo());
                if (wrapper.getInteractionListener() != null) {
                    wrapper.getInteractionListener().onAdSkip();
                }
            }

            @Override
            public void onSplashLpShow(boolean shown) {
            }

            @Override
            public void onAdLoaded(SplashAd splashAd) {
                // A null ad is treated like a failed load: fallback if possible, otherwise onError
                // with code -1. The 60008 no-data report is skipped in bidding mode.
                if (splashAd == null) {
                    if (fallbackLoader != null && !fallbackLoader.isExhausted()) {
                        fallbackLoader.fallback("noah");
                    } else if (listener != null) {
                        listener.onError(-1, "noah\u8bf7\u6c42\u5f00\u5c4f\u5e7f\u544a\u65e0\u8fd4\u56de\u6570\u636e");
                    }
                    if (isBidding) {
                        return;
                    }
                    AdEventReporter.reportFail(request.getSlotId(), "noah", 60008, "");
                    return;
                }

                // slotTag takes the external strategy id passed in, not a value from the slot.
                AdInfo adInfo = AdInfo.create(request.getSlotId(), request.getUnitId(), splashAd);
                adInfo.slotTag = externalStrategyId;
                try {
                    // With wf_switch "2" the price comes from the SDK bid: getPrice 1234 gives
                    // price 1234 and cpm "12.34". The replace turns a comma decimal separator from
                    // the default locale into a dot, so "12,34" becomes "12.34". Otherwise the
                    // configured cpm is copied and price keeps its default. An exception here
                    // leaves cpm and price as they were and loading continues.
                    if ("2".equals(request.getWf_switch())) {
                        adInfo.price = (int) splashAd.getPrice();
                        adInfo.cpm = String.format("%.2f", (float) splashAd.getPrice() / 100.0f).replace(",", ".");
                    } else {
                        adInfo.cpm = request.getCpm();
                    }
                } catch (Exception ignored) {
                }
                adInfo.wfSort = request.getWf_sort();
                adInfo.wfSwitch = request.getWf_switch();
                adInfo.appInfo = request.getAppInfo();
                adInfo.webInfo = request.getWebInfo();
                adInfo.unitId = request.getUnitId();
                adInfo.validTime = request.getValid_time();
                // Fetch time is measured from the slot's start time to this callback, e.g. started
                // at 1000 and loaded at 1450 gives 450.
                adInfo.fetchDuration = System.currentTimeMillis() - request.getStartFetchTime();

                // The wrapper is filled before onLoad, so the caller receives an ad that already
                // holds the SDK object used later for bidding notifications.
                wrapper.setAdInfo(adInfo);
                wrapper.setNoahSplashAd(splashAd);

                AdEventReporter.reportLoad(adInfo);
                // Reset to 0 after the load report, so any later report built from this AdInfo
                // carries 0 instead of repeating the fetch time.
                adInfo.fetchDuration = 0;

                if (listener != null) {
                    listener.onLoad(wrapper);
                }
            }

            @Override
            public void onAdError(AdError adError) {
                // Only non-bidding requests send the 60007 failure report with the SDK's code and
                // message; fallback or onError follows in both modes.
                if (!isBidding) {
                    AdEventReporter.reportFail(request, "noah", 60007, adError.getErrorCode() + ":" + adError.getErrorMessage());
                }
                if (fallbackLoader != null && !fallbackLoader.isExhausted()) {
                    fallbackLoader.fallback("noah");
                } else if (listener != null) {
                    listener.onError(adError.getErrorCode(), "noah\u8bf7\u6c42\u5f00\u5c4f\u5e7f\u544a\u5931\u8d25:" + adError.getErrorMessage());
                }
            }
        });
    }

    /**
     * Requests native feed ads, which can arrive as a single ad or as a list through two
     * onAdLoaded callbacks. Unlike the splash and reward loads, this method does not check the
     * initialization flag. Every ad is wrapped in a UnionAdWrapper with the bidding flag and the
     * slot, and the caller receives a list even for one ad.
     */
    public static void loadFeedAd(final UnionAdSlot request,
                                  final UnionFeedAd.UnionFeedAdListener listener,
                                  final AdLoader fallbackLoader,
                                  final String externalStrategyId,
                                  final boolean isBidding) {

        AdEventReporter.reportRequest(request, "noah");
        NativeAd.getAd(AdUnionTool.getAdTool().getContext(), request.getUnitId(), new NativeAd.AdListener() {
            private UnionAdWrapper adWrapper;
            // Shared by every ad delivered by this request, so after the first core click any
            // other ad from the same load no longer triggers one.
            private boolean clickReported;
            @Override
            public void onDownloadStatusChanged(NativeAd nativeAd, int status) {
            }

            @Override
            public void onAdShown(NativeAd nativeAd) {
                // Each step checks that an ad has been wrapped, except the preload. Pre-show is
                // reported only outside bidding, before the show report.
                if (adWrapper != null && adWrapper.getInteractionListener() != null) {
                    adWrapper.getInteractionListener().onAdShow(null);
                }
                if (!isBidding && adWrapper != null) {
                    AdEventReporter.reportPreShow(adWrapper.getAdInfo());
                }
                if (adWrapper != null) {
                    AdEventReporter.reportShow(adWrapper.getAdInfo());
                }
                // Runs on every show, even before any ad was wrapped, asking AdCacheManager to
                // preload the feed waterfall for this slot.
                AdCacheManager.getInstance().preloadFeedWf(request);
            }

            @Override
            public void onAdEvent(NativeAd nativeAd, int eventType, Object extra) {
            }

            @Override
            public void onAdLoaded(NativeAd nativeAd) {
                // A null ad goes to fallback or onError with code -1, and the 60008 report is sent
                // in both bidding and non-bidding mode.
                if (nativeAd == null) {
                    if (fallbackLoader != null && !fallbackLoader.isExhausted()) {
                        fallbackLoader.fallback("noah");
                    } else if (listener != null) {
                        listener.onError(-1, "\u8bf7\u6c42NOAH\u4fe1\u606f\u6d41\u6a21\u7248\u5e7f\u544a\u65e0\u8fd4\u56de\u6570\u636e");
                    }
                    AdEventReporter.reportFail(request.getSlotId(), "noah", 60008, "");
                    return;
                }

                // Besides the common fields, feed ads carry the template and the express view
                // width and height from the slot, so the wrapper can lay out the ad.
                AdInfo adInfo = AdInfo.create(request.getSlotId(), request.getUnitId(), nativeAd);
                adInfo.slotTag = externalStrategyId;
                adInfo.appInfo = request.getAppInfo();
                adInfo.webInfo = request.getWebInfo();
                adInfo.template = request.getTemplate();
                adInfo.expressWidth = request.getExpressViewWidth();
                adInfo.expressHeight = request.getExpressViewHeight();

                // Same price rule as splash: wf_switch "2" takes the SDK price, e.g. 899 gives
                // price 899 and cpm "8.99"; any other value copies the configured cpm.
                try {
                    if ("2".equals(request.getWf_switch())) {
                        adInfo.price = (int) nativeAd.getPrice();
                        adInfo.cpm = String.format("%.2f", (float) nativeAd.getPrice() / 100.0f).replace(",", ".");
                    } else {
                        adInfo.cpm = request.getCpm();
                    }
                } catch (Exception ignored) {
                }

                adInfo.wfSwitch = request.getWf_switch();
                adInfo.wfSort = request.getWf_sort();
                adInfo.validTime = request.getValid_time();
                adInfo.rtyCount = request.getRty_cn();

                // The ad is kept in a field so the show, click and close callbacks can reach the
                // ad loaded here, as in the list callback below.
                adWrapper = new UnionAdWrapper(nativeAd, adInfo, isBidding, request);

                // A one-element list, so callers handle the single-ad and list callbacks the same
                // way.
                List<UnionFeedAd> feedAds = new ArrayList<>();
                feedAds.add(adWrapper);

                // The load is reported before the listener runs, so the report goes out even if
                // onLoad throws.
                AdEventReporter.reportLoad(adInfo);
                if (listener != null) {
                    listener.onLoad(feedAds);
                }
            }

            @Override
            public void onAdLoaded(List<NativeAd> nativeAdList) {
                // A null or empty list counts as no data, with the same fallback, onError and
                // 60008 handling as the single-ad callback.
                if(nativeAdList == null || nativeAdList.size() == 0){
                    if (fallbackLoader != null && !fallbackLoader.isExhausted()) {
                        fallbackLoader.fallback("noah");
                    } else if (listener != null) {
                        listener.onError(-1, "\u8bf7\u6c42NOAH\u4fe1\u606f\u6d41\u6a21\u7248\u5e7f\u544a\u65e0\u8fd4\u56de\u6570\u636e");
                    }
                    AdEventReporter.reportFail(request.getSlotId(), "noah", 60008, "");
                    return;
                }

                List<UnionFeedAd> feedAds = new ArrayList<>();
                // Each ad gets its own AdInfo and load report, and the listener is called once
                // with the whole list after the loop.
                for (int i = 0; i < nativeAdList.size(); i++) {
                    AdInfo adInfo = AdInfo.create(request.getSlotId(), request.getUnitId(), nativeAdList.get(i));
                    adInfo.slotTag = externalStrategyId;
                    adInfo.appInfo = request.getAppInfo();
                    adInfo.webInfo = request.getWebInfo();
                    adInfo.template = request.getTemplate();
                    adInfo.expressWidth = request.getExpressViewWidth();
                    adInfo.expressHeight = request.getExpressViewHeight();
                    try {
                        if ("2".equals(request.getWf_switch())) {
                            adInfo.price = (int) nativeAdList.get(0).getPrice();
                            adInfo.cpm = String.format("%.2f", (float) nativeAdList.get(0).getPrice() / 100.0f).replace(",", ".");
                        } else {
                            adInfo.cpm = request.getCpm();
                        }
                    } catch (Exception ignored) {
                    }
                    adInfo.wfSwitch = request.getWf_switch();
                    adInfo.wfSort = request.getWf_sort();
                    adInfo.validTime = request.getValid_time();
                    adInfo.rtyCount = request.getRty_cn();
                    // The field takes each ad in turn, so the callbacks reach the last one of the list.
                    adWrapper = new UnionAdWrapper(nativeAdList.get(i), adInfo, isBidding, request);
                    feedAds.add(adWrapper);
                    AdEventReporter.reportLoad(adInfo);
                }
                if (listener != null) {
                    listener.onLoad(feedAds);
                }
            }

            @Override
            public void onAdError(AdError adError) {
                // Fallback or onError comes first. A null error gives code 0 and an empty message,
                // and no failure report is sent for it; a non-null one is reported with 60007 only
                // outside bidding.
                if (fallbackLoader != null && !fallbackLoader.isExhausted()) {
                    fallbackLoader.fallback("noah");
                } else if (listener != null) {
                    listener.onError(adError != null ? adError.getErrorCode() : 0, adError != null ? adError.getErrorMessage() : "");
                }
                if (adError != null) {
                    if (!isBidding) {
                        AdEventReporter.reportFail(request, "noah", 60007, adError.getErrorCode() + ":" + adError.getErrorMessage());
                    }
                }
            }

            @Override
            public void onAdClosed(NativeAd nativeAd) {
                // A close from the SDK reaches the caller as a dislike selection with index 1, an
                // empty reason and true, and only after an ad has been wrapped and a dislike
                // callback set.
                if (adWrapper != null && adWrapper.getDislikeCallback() != null) {
                    adWrapper.getDislikeCallback().onSelected(1, "", true);
                }
            }

            @Override
            public void onAdClicked(NativeAd nativeAd) {
                // Clicks before any ad is wrapped are ignored entirely; after that the click
                // report and listener call happen on every click, and core click tracking at most
                // once.
                if (adWrapper != null) {
                    AdEventReporter.reportClick(adWrapper.getAdInfo());
                    if (adWrapper.getInteractionListener() != null) {
                        adWrapper.getInteractionListener().onAdClick(null);
                    }
                    if (adWrapper.getAdInfo() != null && adWrapper.getAdInfo().clickTrack && !clickReported) {
                        AdEventReporter.reportCoreClick(adWrapper.getAdInfo());
                        GdtAdHandler.handleClick(adWrapper.getAdInfo().gdtId, adWrapper.getAdInfo());
                        clickReported = true;
                    }
                }
            }
        });
    }

    /**
     * Loads one rewarded video for the slot. adRequest.rewardVideo selects the mode: when true,
     * failure reports are suppressed, a slot already cached is skipped, a duplicate session is
     * dropped, and a loaded ad goes to adRequest.loader; when false, failures and pre-show are
     * reported and the ad goes to rewardListener.
     */
    public static void loadRewardVideoAd(final UnionAdSlot originalRequest,
                                         final VideoAdConfig adRequest) {
        // A null config returns at once with no callback and no report, since neither listener nor
        // loader can be reached.
        if (adRequest == null) {
            return;
        }

        // The listener always gets 60006 here, while the report, sent only when rewardVideo is
        // false, uses 60006 for an uninitialized SDK and 60001 for a null slot.
        if (originalRequest == null || !sdkInitialized) {
            if (adRequest.rewardListener != null) {
                adRequest.rewardListener.onError(60006, "noah\u8bf7\u6c42\u6fc0\u52b1\u89c6\u9891\u5e7f\u544a\u9519\u8bef");
            }
            if (!adRequest.rewardVideo) {
                AdEventReporter.reportFail(originalRequest == null ? 0 : originalRequest.getSlotId(), "noah", !sdkInitialized ? 60006 : 60001, "");
            }
            return;
        }

        // In rewardVideo mode no request is made when AdCacheChecker already holds this unit. The
        // loader may handle this as error 60007; if handleError returns false, fallback("noah")
        // runs. Without a loader nothing is called.
        if (adRequest.rewardVideo && AdCacheChecker.isCached(originalRequest.getUnitId())) {
            if (adRequest.loader != null) {
                if (!adRequest.loader.handleError(60007, originalRequest.getUnitId() +"\u5e7f\u544a\u4f4d\u5df2\u7ecf\u5b58\u5728\u7f13\u5b58")) {
                    adRequest.loader.fallback("noah");
                }
            }
            return;
        }

        // Sets the ad count on the slot to 1 before the request report.
        originalRequest.setAdCount(1);
        AdEventReporter.reportRewardRequest(originalRequest, "noah", adRequest.rewardVideo);

        final RewardVideoWrapper videoWrapper = new RewardVideoWrapper("noah");

        RewardedVideoAd.getAd(AdUnionTool.getAdTool().getContext(), originalRequest.getUnitId(), new RewardedVideoAd.AdListener() {

            // Set when the ad is shown; onAdClosed subtracts it from the close time, e.g. shown at
            // 5000 and closed at 35000 gives a watch duration of 30000.
            private long shownTime = 0;

            @Override
            public void onAdLoaded(RewardedVideoAd rewardedVideoAd) {
                // A null ad falls back through the loader when it has sources left, otherwise
                // reaches rewardListener with -1; the 60008 report is sent only when rewardVideo
                // is false.
                if (rewardedVideoAd == null) {
                    if (adRequest.loader != null && !adRequest.loader.isExhausted()) {
                        adRequest.loader.fallback("noah");
                    } else if (adRequest.rewardListener != null) {
                        adRequest.rewardListener.onError(-1, "\u8bf7\u6c42noah\u6fc0\u52b1\u89c6\u9891\u5e7f\u544a\u65e0\u8fd4\u56de\u6570\u636e");
                    }
                    if (adRequest.rewardVideo) {
                        return;
                    }
                    AdEventReporter.reportFail(originalRequest.getSlotId(), "noah", 60008, "");
                    return;
                }

                AdInfo adInfo = AdInfo.create(originalRequest.getSlotId(), originalRequest.getUnitId(), rewardedVideoAd);
                // slotTag comes from the config's adSlotId, and the adn name is fixed to "noah"
                // for the bidding code that reads adnName.
                adInfo.slotTag = adRequest.adSlotId;
                adInfo.appInfo = originalRequest.getAppInfo();
                adInfo.webInfo = originalRequest.getWebInfo();
                adInfo.wfSwitch = originalRequest.getWf_switch();
                adInfo.wfSort = originalRequest.getWf_sort();
                adInfo.validTime = originalRequest.getValid_time();
                adInfo.fetchDuration = System.currentTimeMillis() - originalRequest.getStartFetchTime();
                adInfo.reqCount = originalRequest.getReq_count();
                adInfo.rtyCount = originalRequest.getRty_cn();
                adInfo.forceLoad = originalRequest.isIs_force();
                adInfo.adnName = "noah";

                // Same price rule as the other loads: wf_switch "2" takes the SDK price, e.g. 1500
                // gives price 1500 and cpm "15.00"; otherwise the configured cpm is copied.
                try {
                    if ("2".equals(originalRequest.getWf_switch())) {
                        adInfo.price = (int) rewardedVideoAd.getPrice();
                        adInfo.cpm = String.format("%.2f", (float) rewardedVideoAd.getPrice() / 100.0f).replace(",", ".");
                    } else {
                        adInfo.cpm = originalRequest.getCpm();
                    }
                } catch (Exception ignored) {
                }

                videoWrapper.setAdInfo(adInfo);
                videoWrapper.rewardedAd = rewardedVideoAd;

                // Checked after the wrapper is filled, so the ad's own session id is compared with
                // every ad already cached for this slot.
                boolean sessionCached = isSessionCached(originalRequest.getSlotId(), videoWrapper.rewardedAd);

                // In rewardVideo mode a duplicate session is reported as ready but not delivered:
                // the loader may handle error 60007, otherwise fallback runs, and no load report
                // is sent.
                if (adRequest.rewardVideo && sessionCached) {
                    AdEventReporter.reportReady(adInfo);
                    if (adRequest.loader != null && !adRequest.loader.handleError(60007, "noah\u8bf7\u6c42\u6fc0\u52b1\u89c6\u9891\u5e7f\u544a\u6210\u529f\u3001\u5b58\u5728\u76f8\u540c\u7684\u7269\u6599\uff0c\u4e0d\u505a\u7f13\u5b58")) {
                        adRequest.loader.fallback("noah");
                    }
                    return;
                }

                AdEventReporter.reportLoad(adInfo);
                // Reset to 0 after the load report so later reports from this AdInfo carry 0.
                adInfo.fetchDuration = 0;

                if (!adRequest.rewardVideo) {
                    AdEventReporter.reportPreShow(adInfo);
                }

                // The loader receives the ad only in rewardVideo mode; in every other case,
                // including rewardVideo with no loader, rewardListener gets it when set.
                if (adRequest.loader != null && adRequest.rewardVideo) {
                    adRequest.loader.onLoaded(videoWrapper);
                } else if (adRequest.rewardListener != null) {
                    adRequest.rewardListener.onLoad(videoWrapper);
                }
            }

            @Override
            public void onAdShown(RewardedVideoAd rewardedVideoAd) {
                shownTime = System.currentTimeMillis();
                AdEventReporter.reportShow(videoWrapper.getAdInfo());
                if (videoWrapper.getAdInteractionListener() != null) {
                    videoWrapper.getAdInteractionListener().onAdShow();
                }
            }

            @Override
            public void onAdError(AdError adError) {
                // The failure report uses the error's toString and only when rewardVideo is false.
                // With a loader, handleError decides first and fallback runs when it returns
                // false; the listener is called only when there is no loader.
                if (!adRequest.rewardVideo) {
                    AdEventReporter.reportFail(originalRequest, "noah", 60007, adError.toString());
                }
                if (adRequest.loader != null) {
                    if (!adRequest.loader.handleError(adError.getErrorCode(), adError.getErrorMessage())) {
                        adRequest.loader.fallback("noah");
                    }
                } else if (adRequest.rewardListener != null) {
                    adRequest.rewardListener.onError(adError.getErrorCode(), adError.getErrorMessage());
                }
            }

            @Override
            public void onAdClosed(RewardedVideoAd rewardedVideoAd) {
                // All steps share one try block, so if showAgainDialog throws, the close, watch
                // duration and close tracking steps are skipped.
                try {
                    FeedDialogUtils.showAgainDialog(videoWrapper.getAdInteractionListener(), videoWrapper.getAdInfo());
                    AdEventReporter.reportClose(videoWrapper.getAdInfo());
                    AdEventReporter.reportWatchDuration(videoWrapper.getAdInfo(), System.currentTimeMillis() - shownTime);
                    AdRewardTracker.trackClose(videoWrapper.getAdInfo());
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onAdClicked(RewardedVideoAd rewardedVideoAd) {
                // The click reaches the caller as a video bar click, then is reported; unlike
                // splash and feed there is no core click step.
                if (videoWrapper.getAdInteractionListener() != null) {
                    videoWrapper.getAdInteractionListener().onAdVideoBarClick();
                }
                AdEventReporter.reportClick(videoWrapper.getAdInfo());
            }

            @Override
            public void onRewarded(RewardedVideoAd rewardedVideoAd) {
                if (videoWrapper.getAdInteractionListener() != null) {
                    // The reward is always verified as true; the second value is 2 when
                    // AdCacheManager.rewardFlag is set and 1 otherwise.
                    videoWrapper.getAdInteractionListener().onRewardVerify(true, AdCacheManager.rewardFlag ? 2 : 1, 0, "");
                }
                AdEventReporter.reportReward(videoWrapper.getAdInfo());
            }

            @Override
            public void onVideoStart(RewardedVideoAd rewardedVideoAd) {
            }

            @Override
            public void onVideoEnd(RewardedVideoAd rewardedVideoAd) {
                // Video end is forwarded to the listener as completion and then reported; the
                // video start callback does nothing.
                if (videoWrapper.getAdInteractionListener() != null) {
                    videoWrapper.getAdInteractionListener().onVideoComplete();
                }
                AdEventReporter.reportVideoEnd(videoWrapper.getAdInfo());
            }
        });
    }

    // True when an ad with the same session id is already held in one of the caches for this slot.
    static boolean isSessionCached(long slotId, RewardedVideoAd rewardedVideoAd) {
        // Looks in the feed, splash and reward caches in that order and stops at the first match.
        // Any exception, including a null session id from the ad making equals throw, is caught
        // and treated as not cached.
        try {
            String sessionId = rewardedVideoAd.getSessionId();

            // Each cache is searched only when its map exists, is non-empty and holds a non-null,
            // non-empty list for this slot id.
            if (AdCacheManager.feedAds != null && AdCacheManager.feedAds.size() > 0
                    && AdCacheManager.feedAds.containsKey(slotId)
                    && AdCacheManager.feedAds.get(slotId) != null && AdCacheManager.feedAds.get(slotId).size() > 0) {
                for (int i = 0; i < AdCacheManager.feedAds.get(slotId).size(); i++) {
                    if (sessionId.equals(AdCacheManager.feedAds.get(slotId).get(i).getAdInfo().sessionId)) {
                        return true;
                    }
                }
            }

            if (AdCacheManager.splashCache != null && AdCacheManager.splashCache.size() > 0
                    && AdCacheManager.splashCache.containsKey(slotId)
                    && AdCacheManager.splashCache.get(slotId) != null && AdCacheManager.splashCache.get(slotId).size() > 0) {
                for (int i = 0; i < AdCacheManager.splashCache.get(slotId).size(); i++) {
                    if (sessionId.equals(AdCacheManager.splashCache.get(slotId).get(i).getAdInfo().sessionId)) {
                        return true;
                    }
                }
            }

            if (AdCacheManager.rewardAds != null && AdCacheManager.rewardAds.size() > 0
                    && AdCacheManager.rewardAds.containsKey(slotId)
                    && AdCacheManager.rewardAds.get(slotId) != null && AdCacheManager.rewardAds.get(slotId).size() > 0) {
                for (int i = 0; i < AdCacheManager.rewardAds.get(slotId).size(); i++) {
                    if (sessionId.equals(AdCacheManager.rewardAds.get(slotId).get(i).getAdInfo().sessionId)) {
                        return true;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Here the Noah ad in winnerAd won and loserAd is the runner-up. The branch is chosen by the
     * winner's type; each branch sends the win with the winner's own price and one BiddingInfo
     * naming the runner-up network and price, then reports the result. Any exception is reported
     * as a bidding error and nothing further is sent.
     */
    public static void notifyBiddingWin(final long slotId, Object winnerAd, Object loserAd) {
        try {
            if (winnerAd instanceof UnionRewardVideoAd) {
                if (((UnionRewardVideoAd) winnerAd).getAdInfo() != null) {
                    double cpm;
                    String adnName = "";
                    // Without a rewarded runner-up holding an AdInfo, the network name stays ""
                    // and the slot's average cpm is used instead.
                    if (loserAd instanceof UnionRewardVideoAd && ((UnionRewardVideoAd) loserAd).getAdInfo() != null) {
                        int lowestCpm = AdTool.getAdTool().getAdxManager().getLowestCpm(((UnionRewardVideoAd) loserAd).getAdInfo().slotId);
                        // A runner-up cpm of "1" is replaced by the lowest cpm of its slot: "8.5"
                        // gives 850.0, while "1" with a lowest cpm of 3 gives 300.0. A cpm that
                        // does not parse throws and ends in the error report.
                        cpm = Double.parseDouble("1".equals(((UnionRewardVideoAd) loserAd).getAdInfo().cpm) ? String.valueOf(lowestCpm) : ((UnionRewardVideoAd) loserAd).getAdInfo().cpm) * 100.0d;
                        BiddingReportData reportData = BiddingReportHelper.buildWinReport("noah", (UnionRewardVideoAd) winnerAd, (UnionRewardVideoAd) loserAd);
                        // Runner-up network names map as "gdt" to "ylh", "tt" to "tt" and "ks" to
                        // "kuai"; any other name leaves "".
                        if ("gdt".equals(((UnionRewardVideoAd) loserAd).getAdInfo().adnName)) {
                            adnName = "ylh";
                        } else if ("tt".equals(((UnionRewardVideoAd) loserAd).getAdInfo().adnName)) {
                            adnName = "tt";
                        } else if ("ks".equals(((UnionRewardVideoAd) loserAd).getAdInfo().adnName)) {
                            adnName = "kuai";
                        }
                        // When the report helper names a source, its report cpm replaces the
                        // runner-up cpm, e.g. 7.25 gives 725.0, and the runner-up's AdInfo gets
                        // cpmText "7.25" and that source.
                        if (!TextUtils.isEmpty(reportData.getSource())) {
                            cpm = reportData.getReportCpm() * 100.0d;
                            ((UnionRewardVideoAd) loserAd).getAdInfo().cpmText = cpm / 100.0d + "";
                            ((UnionRewardVideoAd) loserAd).getAdInfo().biddingSource = reportData.getSource();
                        }
                    } else {
                        // The slot's average cpm times 100, e.g. 5.5 gives 550.0, which becomes
                        // 550 after the int cast below.
                        cpm = AdTool.getAdTool().getAdxManager().getAvgCpm(slotId) * 100.0d;
                    }
                    // Win notices use result "0" and loss notices "1", both with bid type "RTB".
                    // winnerAd must be a RewardVideoWrapper; any other rewarded ad type throws
                    // ClassCastException, which goes to the error report.
                    BiddingInfo bidInfo = BiddingInfo.newBuilder()
                            .setAdnName(adnName)
                            .setPrice((int) cpm)
                            .setBidType("RTB")
                            .setResult("0")
                            .build();
                    BiddingInfoList infoList = BiddingInfoList.newBuilder().add(bidInfo).build();
                    ((RewardVideoWrapper) winnerAd).rewardedAd.sendNotification(true, ((UnionRewardVideoAd) winnerAd).getAdInfo().price, 0, infoList);
                    AdEventReporter.reportBiddingResult("noah", slotId, ((UnionRewardVideoAd) winnerAd).getAdInfo(), loserAd, "third_bidding_win");
                    return;
                }
                return;
            }
            // For splash, the runner-up price goes in as stored, with no scaling; with no
            // runner-up info the name is "" and the price 0.
            if (winnerAd instanceof UnionSplashAd) {
                if (((UnionSplashAd) winnerAd).getAdInfo() != null) {
                    String adnName = "";
                    int adxPrice = 0;
                    if (loserAd instanceof UnionSplashAd && ((UnionSplashAd) loserAd).getAdInfo() != null) {
                        if ("gdt".equals(((UnionSplashAd) loserAd).getAdInfo().adnName)) {
                            adnName = "ylh";
                        } else if ("tt".equals(((UnionSplashAd) loserAd).getAdInfo().adnName)) {
                            adnName = "tt";
                        } else if ("ks".equals(((UnionSplashAd) loserAd).getAdInfo().adnName)) {
                            adnName = "kuai";
                        }
                        adxPrice = ((UnionSplashAd) loserAd).getAdInfo().price;
                    }
                    BiddingInfo bidInfo = BiddingInfo.newBuilder()
                            .setAdnName(adnName)
                            .setPrice(adxPrice)
                            .setBidType("RTB")
                            .setResult("0")
                            .build();
                    BiddingInfoList infoList = BiddingInfoList.newBuilder().add(bidInfo).build();
                    ((UnionSplashAd) winnerAd).getNoahSplashAd().sendNotification(true, ((UnionSplashAd) winnerAd).getAdInfo().price, 0, infoList);
                    AdEventReporter.reportBiddingResult("noah", slotId, ((UnionSplashAd) winnerAd).getAdInfo(), loserAd, "third_bidding_win");
                    return;
                }
                return;
            }
            // Starts from the slot's average cpm times 100, e.g. 3.2 gives 320, and replaces it
            // with the runner-up's stored price when that ad has an AdInfo. The feed SDK takes
            // only a price, no BiddingInfo list.
            if (winnerAd instanceof UnionFeedAd) {
                int winPrice = (int) (AdTool.getAdTool().getAdxManager().getAvgCpm(slotId) * 100.0d);
                if (loserAd != null && ((UnionFeedAd) loserAd).getAdInfo() != null) {
                    winPrice = ((UnionFeedAd) loserAd).getAdInfo().price;
                }
                ((UnionFeedAd) winnerAd).getNoahFeedAd().sendWinNotification(winPrice);
                AdEventReporter.reportBiddingResult("noah", slotId, ((UnionFeedAd) winnerAd).getAdInfo(), loserAd, "third_bidding_win");
            }
        } catch (Exception e) {
            AdEventReporter.reportBiddingError("noah", slotId, "third_bidding_win", e.getLocalizedMessage());
        }
    }

    /**
     * Here the Noah ad in loserAd lost and winnerAd is the winning competitor or null. The branch
     * is chosen when either argument has the matching type. Each path sends a loss with reason 1
     * and a price taken from the winner, or from the slot average when no winner is given, then
     * reports the result.
     */
    public static void notifyBiddingLoss(final long slotId, Object winnerAd, Object loserAd) {
        try {
            if ((winnerAd instanceof UnionRewardVideoAd) || (loserAd instanceof UnionRewardVideoAd)) {
                if (winnerAd != null && ((UnionRewardVideoAd) winnerAd).getAdInfo() != null) {
                    int lowestCpm = AdTool.getAdTool().getAdxManager().getLowestCpm(((UnionRewardVideoAd) winnerAd).getAdInfo().slotId);
                    // The winner's cpm times 100, with "1" replaced by the lowest cpm of the
                    // winner's slot, e.g. "6" gives 600.
                    double cpm = Double.parseDouble("1".equals(((UnionRewardVideoAd) winnerAd).getAdInfo().cpm) ? String.valueOf(lowestCpm) : ((UnionRewardVideoAd) winnerAd).getAdInfo().cpm) * 100.0d;
                    int adxPrice = (int) cpm;
                    BiddingReportData reportData = BiddingReportHelper.buildLossReport("noah", (UnionRewardVideoAd) winnerAd, (UnionRewardVideoAd) loserAd);
                    // When the helper names a source, its report cpm sets the price sent, and the
                    // source and a text price are written onto the losing ad's AdInfo.
                    if (!TextUtils.isEmpty(reportData.getSource())) {
                        adxPrice = ((int) reportData.getReportCpm()) * 100;
                        ((UnionRewardVideoAd) loserAd).getAdInfo().cpmText = adxPrice / 100 + "";
                        ((UnionRewardVideoAd) loserAd).getAdInfo().biddingSource = reportData.getSource();
                    }
                    String adnName = "";
                    // The winner's network name maps with the same table as the win path: "gdt" to
                    // "ylh", "tt" to "tt", "ks" to "kuai", else "".
                    if ("gdt".equals(((UnionRewardVideoAd) winnerAd).getAdInfo().adnName)) {
                        adnName = "ylh";
                    } else if ("tt".equals(((UnionRewardVideoAd) winnerAd).getAdInfo().adnName)) {
                        adnName = "tt";
                    } else if ("ks".equals(((UnionRewardVideoAd) winnerAd).getAdInfo().adnName)) {
                        adnName = "kuai";
                    }
                    BiddingInfo bidInfo = BiddingInfo.newBuilder()
                            .setAdnName(adnName)
                            .setPrice(adxPrice)
                            .setBidType("RTB")
                            .setResult("1")
                            .build();
                    BiddingInfoList infoList = BiddingInfoList.newBuilder().add(bidInfo).build();
                    ((RewardVideoWrapper) loserAd).rewardedAd.sendNotification(false, ((UnionRewardVideoAd) loserAd).getAdInfo().price, 1, infoList);
                    AdEventReporter.reportBiddingResult("noah", slotId, ((UnionRewardVideoAd) winnerAd).getAdInfo(), (UnionRewardVideoAd) loserAd, "third_bidding_loss");
                } else if (winnerAd == null && loserAd != null) {
                    int adxPrice = (int) AdTool.getAdTool().getAdxManager().getAvgCpm(slotId);
                    BiddingInfo bidInfo = BiddingInfo.newBuilder()
                            .setAdnName("other")
                            .setPrice(adxPrice * 100)
                            .setBidType("RTB")
                            .setResult("1")
                            .build();
                    BiddingInfoList infoList = BiddingInfoList.newBuilder().add(bidInfo).build();
                    ((RewardVideoWrapper) loserAd).rewardedAd.sendNotification(false, ((UnionRewardVideoAd) loserAd).getAdInfo().price, 1, infoList);
                    AdEventReporter.reportBiddingResult("noah", slotId, null, loserAd, "third_bidding_loss");
                }
            } else if ((winnerAd instanceof UnionSplashAd) || (loserAd instanceof UnionSplashAd)) {
                // A splash loss is sent only when a winner with an AdInfo is given, passing the
                // winner's stored price and mapped network name.
                if (winnerAd != null && ((UnionSplashAd) winnerAd).getAdInfo() != null) {
                    String adnName = "";
                    if ("gdt".equals(((UnionSplashAd) winnerAd).getAdInfo().adnName)) {
                        adnName = "ylh";
                    } else if ("tt".equals(((UnionSplashAd) winnerAd).getAdInfo().adnName)) {
                        adnName = "tt";
                    } else if ("ks".equals(((UnionSplashAd) winnerAd).getAdInfo().adnName)) {
                        adnName = "kuai";
                    }
                    BiddingInfo bidInfo = BiddingInfo.newBuilder()
                            .setAdnName(adnName)
                            .setPrice(((UnionSplashAd) winnerAd).getAdInfo().price)
                            .setBidType("RTB")
                            .setResult("1")
                            .build();
                    BiddingInfoList infoList = BiddingInfoList.newBuilder().add(bidInfo).build();
                    ((UnionSplashAd) loserAd).getNoahSplashAd().sendNotification(false, ((UnionSplashAd) loserAd).getAdInfo().price, 1, infoList);
                    AdEventReporter.reportBiddingResult("noah", slotId, ((UnionSplashAd) winnerAd).getAdInfo(), loserAd, "third_bidding_loss");
                }
            } else if ((winnerAd instanceof UnionFeedAd) || (loserAd instanceof UnionFeedAd)) {
                // The feed loss price is the winner's cpm times 100, with "1" replaced by the
                // lowest slot cpm, e.g. "4.5" gives 450, sent with reason 1.
                if (winnerAd != null && ((UnionFeedAd) winnerAd).getAdInfo() != null) {
                    int lowestCpm = AdTool.getAdTool().getAdxManager().getLowestCpm(((UnionFeedAd) winnerAd).getAdInfo().slotId);
                    double adnCpm = Double.parseDouble("1".equals(((UnionFeedAd) winnerAd).getAdInfo().cpm) ? String.valueOf(lowestCpm) : ((UnionFeedAd) winnerAd).getAdInfo().cpm) * 100.0d;
                    ((UnionFeedAd) loserAd).getNoahFeedAd().sendLossNotification((int) adnCpm, 1);
                    AdEventReporter.reportBiddingResult("noah", slotId, ((UnionFeedAd) winnerAd).getAdInfo(), loserAd, "third_bidding_loss");
                } else if (winnerAd == null && loserAd != null) {
                    // With no winner the slot's average cpm is scaled before the cast, e.g. 5.5
                    // gives 550.
                    double avgCpm = AdTool.getAdTool().getAdxManager().getAvgCpm(slotId);
                    ((UnionFeedAd) loserAd).getNoahFeedAd().sendLossNotification((int) (avgCpm * 100.0d), 1);
                    AdEventReporter.reportBiddingResult("noah", slotId, null, loserAd, "third_bidding_loss");
                }
            }
        } catch (Exception e) {
            // Any failure, such as a wrong cast or an unparsable cpm, ends here with a loss-tagged
            // bidding error report and no notification.
            AdEventReporter.reportBiddingError("noah", slotId, "third_bidding_loss", e.getLocalizedMessage());
        }
    }
}
