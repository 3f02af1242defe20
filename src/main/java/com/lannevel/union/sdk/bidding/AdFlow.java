/*
 * Each instance binds one network name to that network's load call. Every load method reports the
 * request and then runs the shared load, which builds an AdInfo and a wrapper for each returned
 * ad, reports each load and hands the list to a type-specific delivery. Errors are reported as a
 * fail and passed to an ErrorSink. Video loads send errors through consumeOrFallback, where the
 * chain may handle them; feed, banner, splash and draw loads use nextOrError, which moves the
 * chain on until it is exhausted. notifyWin and notifyLoss turn cpm strings into integer cents for
 * the network's ad.
 */
package com.lannevel.union.sdk.bidding;

import android.content.Context;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionBannerAd;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.ad.AdInfo;
import com.lannevel.union.sdk.ad.AdWrapper;
import com.lannevel.union.sdk.ad.BannerAdWrapper;
import com.lannevel.union.sdk.ad.FullScreenVideoWrapper;
import com.lannevel.union.sdk.ad.RewardVideoWrapper;
import com.lannevel.union.sdk.ad.SplashAdWrapper;
import com.lannevel.union.sdk.ad.UnionAdWrapper;
import com.lannevel.union.sdk.ad.VideoAdConfig;
import com.lannevel.union.sdk.cache.AdListCache;
import com.lannevel.union.sdk.dispatch.AdCacheManager;
import com.lannevel.union.sdk.loader.AdLoader;
import com.lannevel.union.sdk.report.AdEventReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Consumer;

import standin.StandInAd;

/**
 * The steps that every network handler shares, after BiddingNotifier's flow: report the request,
 * ask the network's SDK for the ads, build each AdInfo from the slot, wrap it in the union ad
 * type, report the load and deliver it; on an error report the fail and hand the error to the
 * loader chain or to the listener. Bidding notices send the prices to the network's ad.
 */
final class AdFlow {
    /** The network SDK's load. */
    interface Network {
        /**
         * AdFlow passes the slot's unit and adCount here, and its listener expects onLoad with the
         * ads or onError with a code and message.
         */
        void load(Context context, String unitId, int count, StandInAd.Listener<StandInAd> listener);
    }

    /**
     * Where a failed load's code and message end up, as built by consumeOrFallback or nextOrError.
     */
    interface ErrorSink {
        void onError(int code, String message);
    }

    /**
     * The network name. It is used as the AdInfo platform and source, as the wrapper's source, in
     * every report, and as the argument to chain.fallback.
     */
    private final String source;
    private final Network network;

    AdFlow(String source, Network network) {
        this.source = source;
        this.network = network;
    }

    /** A source that the adx exchange serves (adx, ctest, ssp, smb, op). */
    static AdFlow viaAdx(final String source) {
        // The context is ignored; the adx manager receives the captured source name together with
        // the unit and count.
        return new AdFlow(source, (context, unitId, count, listener) ->
                AdTool.getAdTool().getAdxManager().loadAd(source, unitId, count, listener));
    }

    void loadRewardVideo(UnionAdSlot slot, VideoAdConfig config) {
        // With rewardVideo set and a chain, the chain takes the ad; otherwise the listener. Errors
        // go to the chain whenever there is one.
        loadRewardVideo(slot, config.adSlotId, config.rewardListener, config.rewardVideo ? config.loader : null, config.loader);
    }

    void loadRewardVideo(UnionAdSlot slot, String slotTag, final UnionRewardVideoAd.UnionRewardVideoAdListener listener,
                         final AdLoader deliverTo, AdLoader errorsTo) {
        // The last flag tells the report whether a chain, rather than the listener, receives the
        // ad.
        AdEventReporter.reportRewardRequest(slot, source, deliverTo != null);
        load(slot, slotTag, (ad, info) -> wrap(new RewardVideoWrapper(source), ad, info), ads -> {
            // Only the first ad is handed on; any others from the same load were still wrapped and
            // reported as loaded.
            if (deliverTo != null) {
                deliverTo.onLoaded(ads.get(0));
            } else if (listener != null) {
                listener.onLoad((UnionRewardVideoAd) ads.get(0));
            }
        }, consumeOrFallback(errorsTo, listener == null ? null : listener::onError));
    }

    void loadFullScreen(UnionAdSlot slot, final VideoAdConfig config) {
        AdEventReporter.reportRequest(slot, source);
        load(slot, config.adSlotId, (ad, info) -> wrap(new FullScreenVideoWrapper(source), ad, info), ads -> {
            UnionFullScreenVideoAd video = (UnionFullScreenVideoAd) ads.get(0);
            // The ad is cached under its slot id before delivery, whichever receiver gets it.
            AdCacheManager.cache(AdCacheManager.fullScreenAds, slot.getSlotId(), video, video.getAdInfo());
            // As in loadRewardVideo, the chain gets the ad only when rewardVideo is set, yet the
            // error sink below uses config.loader regardless of that flag.
            if (config.loader != null && config.rewardVideo) {
                config.loader.onLoaded(ads.get(0));
            } else if (config.fullScreenListener != null) {
                config.fullScreenListener.onLoad(video);
            }
        }, consumeOrFallback(config.loader, config.fullScreenListener == null ? null : config.fullScreenListener::onError));
    }

    void loadFeedAd(final UnionAdSlot slot, final UnionFeedAd.UnionFeedAdListener listener, AdLoader chain,
                    String slotTag, final boolean isBidding) {
        AdEventReporter.reportRequest(slot, source);
        // The UnionAdWrapper constructor already sets networkAd and AdInfo; wrap sets the same
        // values again and returns the wrapper.
        load(slot, slotTag, (ad, info) -> wrap(new UnionAdWrapper(ad, info, isBidding, slot), ad, info), ads -> {
            if (listener != null) {
                listener.onLoad(listOf(ads, UnionFeedAd.class));
            }
        }, nextOrError(chain, listener == null ? null : listener::onError));
    }

    void loadBanner(UnionAdSlot slot, final UnionBannerAd.UnionBannerAdListener listener, AdLoader chain, String slotTag) {
        AdEventReporter.reportRequest(slot, source);
        load(slot, slotTag, (ad, info) -> wrap(new BannerAdWrapper(source), ad, info), ads -> {
            UnionBannerAd banner = (UnionBannerAd) ads.get(0);
            // Banners are cached in AdListCache.bannerAds, keyed by slot id, before the listener
            // hears of them.
            AdCacheManager.cache(AdListCache.bannerAds, slot.getSlotId(), banner, banner.getAdInfo());
            if (listener != null) {
                listener.onLoad(banner);
            }
        }, nextOrError(chain, listener == null ? null : listener::onError));
    }

    void loadSplash(UnionAdSlot slot, final UnionSplashAd.UnionSplashAdListener listener, AdLoader chain, String slotTag) {
        AdEventReporter.reportRequest(slot, source);
        load(slot, slotTag, (ad, info) -> wrap(new SplashAdWrapper(source), ad, info), ads -> {
            if (listener != null) {
                listener.onLoad((UnionSplashAd) ads.get(0));
            }
        }, nextOrError(chain, listener == null ? null : listener::onError));
    }

    /** This network's ad (winnerAd) won against loserAd: it hears the second price. */
    void notifyWin(long slotId, Object winnerAd, Object loserAd) {
        try {
            // The second price is the loser's cpm in cents when the loser is an AdWrapper with an
            // AdInfo. Otherwise it is the adx average cpm times 100, so an average of 3.2 gives
            // 320.
            int secondPrice = loserAd instanceof AdWrapper && ((AdWrapper) loserAd).getAdInfo() != null
                    ? priceOf(((AdWrapper) loserAd).getAdInfo())
                    : (int) (AdTool.getAdTool().getAdxManager().getAvgCpm(slotId) * 100.0d);
            ((StandInAd) ((AdWrapper) winnerAd).networkAd).sendWinNotification(secondPrice);
            // The result is reported only after the notification call returns without throwing.
            AdEventReporter.reportBiddingResult(source, slotId, ((AdWrapper) winnerAd).getAdInfo(), loserAd, "third_bidding_win");
        } catch (Exception e) {
            // Any exception is reported as a bidding error instead of being thrown. This covers a
            // winner that is not an AdWrapper, a networkAd of another type, or a cpm that does not
            // parse.
            AdEventReporter.reportBiddingError(source, slotId, "third_bidding_win", e.getLocalizedMessage());
        }
    }

    /** This network's ad (loserAd) lost to winnerAd: it hears the winning price. */
    void notifyLoss(long slotId, Object winnerAd, Object loserAd) {
        try {
            AdInfo winner = winnerAd instanceof AdWrapper ? ((AdWrapper) winnerAd).getAdInfo() : null;
            // The winning price comes from the winner's AdInfo when there is one, else from the
            // adx average cpm; both are in cents.
            int winPrice = winner != null ? priceOf(winner)
                    : (int) (AdTool.getAdTool().getAdxManager().getAvgCpm(slotId) * 100.0d);
            ((StandInAd) ((AdWrapper) loserAd).networkAd).sendLossNotification(winPrice, 1);
            // The report receives the winner's AdInfo, which is null when the winner was not an
            // AdWrapper.
            AdEventReporter.reportBiddingResult(source, slotId, winner, loserAd, "third_bidding_loss");
        } catch (Exception e) {
            // As with a win, any failure becomes a bidding-error report tagged with the loss
            // event.
            AdEventReporter.reportBiddingError(source, slotId, "third_bidding_loss", e.getLocalizedMessage());
        }
    }

    /** A draw video ad, made from the network's ad by make. */
    void loadDrawVideo(UnionAdSlot slot, AdLoader chain, final UnionDrawVideoAd.UnionDrawVideoAdListener listener,
                       String slotTag, BiFunction<StandInAd, AdInfo, Object> make) {
        AdEventReporter.reportRequest(slot, source);
        // make must return a UnionDrawVideoAd, since listOf casts each built object to that type
        // before delivery.
        load(slot, slotTag, make, ads -> {
            if (listener != null) {
                listener.onLoad(listOf(ads, UnionDrawVideoAd.class));
            }
        }, nextOrError(chain, listener == null ? null : listener::onError));
    }

    private void load(final UnionAdSlot slot, final String slotTag, final BiFunction<StandInAd, AdInfo, Object> make,
                      final Consumer<List<Object>> deliver, final ErrorSink onError) {
        // AdUnionTool.init must have run, because the context comes from its instance; the unit
        // and count come from the slot.
        network.load(AdUnionTool.getAdTool().getContext(), slot.getUnitId(), slot.getAdCount(), new StandInAd.Listener<StandInAd>() {
            @Override
            public void onLoad(List<? extends StandInAd> ads) {
                List<Object> made = new ArrayList<>();
                for (StandInAd ad : ads) {
                    // The AdInfo is built before make so that the wrapper receives it.
                    AdInfo info = adInfo(slot, slotTag, ad);
                    made.add(make.apply(ad, info));
                    // Each ad is reported as loaded as soon as it is wrapped, before any of the
                    // list is delivered.
                    AdEventReporter.reportLoad(info);
                    // reportLoad sees the elapsed fetch time; the AdInfo delivered afterwards
                    // holds 0.
                    info.fetchDuration = 0;
                }
                deliver.accept(made);
            }

            @Override
            public void onError(int code, String message) {
                // The network's code and message are joined for the report, so code 3 with
                // "timeout" gives "3:timeout"; the sink still receives them separately.
                AdEventReporter.reportFail(slot, source, 60007, code + ":" + message);
                onError.onError(code, message);
            }
        });
    }

    private static <T> List<T> listOf(List<Object> ads, Class<T> type) {
        List<T> list = new ArrayList<>();
        for (Object ad : ads) {
            // type.cast throws ClassCastException for any object that is not of the requested
            // type.
            list.add(type.cast(ad));
        }
        return list;
    }

    private static AdWrapper wrap(AdWrapper wrapper, StandInAd ad, AdInfo info) {
        wrapper.networkAd = ad;
        wrapper.setAdInfo(info);
        return wrapper;
    }

    private AdInfo adInfo(UnionAdSlot slot, String slotTag, StandInAd ad) {
        // The network's ad id becomes AdInfo.id, and AdInfo.create adds a fresh request id.
        AdInfo info = AdInfo.create(slot.getSlotId(), slot.getUnitId(), source, ad.getAdId());
        info.slotTag = slotTag;
        info.appInfo = slot.getAppInfo();
        info.webInfo = slot.getWebInfo();
        info.template = slot.getTemplate();
        info.expressWidth = slot.getExpressViewWidth();
        info.expressHeight = slot.getExpressViewHeight();
        info.wfSort = slot.getWf_sort();
        info.wfSwitch = slot.getWf_switch();
        info.validTime = slot.getValid_time();
        info.reqCount = slot.getReq_count();
        info.rtyCount = slot.getRty_cn();
        info.forceLoad = slot.isIs_force();
        // Milliseconds since the slot was constructed, not since this request began.
        info.fetchDuration = System.currentTimeMillis() - slot.getStartFetchTime();
        // As in BiddingNotifier: only wf_switch "2" takes the network's price, in cents of cpm.
        if ("2".equals(slot.getWf_switch())) {
            info.price = (int) ad.getPrice();
            // With wf_switch "2" and a network price of 950, price is 950 and cpm is "9.50". The
            // replace keeps a dot in locales whose default format would write "9,50".
            info.cpm = String.format("%.2f", (float) ad.getPrice() / 100.0f).replace(",", ".");
        } else {
            // Otherwise the slot's cpm is used as is, which is null if it was never set, and price
            // stays 0.
            info.cpm = slot.getCpm();
        }
        return info;
    }

    private static int priceOf(AdInfo info) {
        // Turns a cpm string into cents, so "9.5" gives 950. A null or non-numeric cpm throws, and
        // the notify methods catch that.
        return (int) (Double.parseDouble(info.cpm) * 100.0d);
    }

    /** The chain may consume the error; if it doesn't, it falls back to its next source. */
    private ErrorSink consumeOrFallback(final AdLoader chain, final ErrorSink listener) {
        return (code, message) -> {
            if (chain != null) {
                // With a chain the listener is never called, whether or not handleError takes the
                // error.
                if (!chain.handleError(code, message)) {
                    chain.fallback(source);
                }
            } else if (listener != null) {
                listener.onError(code, message);
            }
        };
    }

    /** The chain takes its next source while it has one; otherwise the listener hears the error. */
    private ErrorSink nextOrError(final AdLoader chain, final ErrorSink listener) {
        return (code, message) -> {
            // Once isExhausted is true, or when there is no chain, the listener receives the
            // error; if there is no listener either, the error is dropped.
            if (chain != null && !chain.isExhausted()) {
                chain.fallback(source);
            } else if (listener != null) {
                listener.onError(code, message);
            }
        };
    }
}
