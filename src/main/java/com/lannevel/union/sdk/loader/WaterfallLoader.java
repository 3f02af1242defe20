/*
 * Loads full-screen, reward or plain video ads by walking a list of waterfall entries, each giving
 * an ad source id, unit, price and a type code. fallback claims the head entry under a lock,
 * copies its settings into the slot and drops it, then either stops the whole waterfall because a
 * cached or bidding ad already pays more, or dispatches to the handler for the entry's type and
 * source. Loaders that share one CyclicBarrier and VideoAdConfig meet at the barrier through tasks
 * on the executor. showCount counts arrivals without an ad and loadCount counts loaded ads, and
 * their totals against the slot's request count decide when onLoad or onError reaches the
 * full-screen listener.
 */
package com.lannevel.union.sdk.loader;

import android.text.TextUtils;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.ad.VideoAdConfig;
import com.lannevel.union.sdk.bidding.AdRecordWriter;
import com.lannevel.union.sdk.bidding.GdtAdHandler;
import com.lannevel.union.sdk.bidding.KsAdHandler;
import com.lannevel.union.sdk.bidding.SmbAdHandler;
import com.lannevel.union.sdk.bidding.SspAdHandler;
import com.lannevel.union.sdk.dispatch.AdCacheChecker;
import com.lannevel.union.sdk.report.AdEventReporter;
import com.lannevel.union.sdk.utils.NamedThreadFactory;

import java.util.List;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 瀑布流广告加载
 */
public final class WaterfallLoader implements AdLoader {
    /**
     * Each await blocks until every party of the barrier has arrived. onLoaded, fallback,
     * handleError and awaitBarrier check it for null and then skip waiting.
     */
    CyclicBarrier barrier;
    /**
     * Holds the counters and listeners that the executor tasks read and write.
     */
    VideoAdConfig config;
    UnionAdSlot slot;
    /**
     * fallback removes the head entry on each call, and fallback, handleError and isExhausted
     * treat a null or empty list as done.
     */
    List<AdSetting.Data.As.Wf.So> waterfall;

    /**
     * Every barrier wait and every load runs on this executor, so the callers of these methods
     * return without blocking on the barrier.
     */
    private ExecutorService executor;

    /**
     * 初始化广告位信息
     */
    public WaterfallLoader(UnionAdSlot unionAdSlot, VideoAdConfig videoAdConfig, List<AdSetting.Data.As.Wf.So>
            waterfall, CyclicBarrier cyclicBarrier, ExecutorService es) {
        // An exception here is swallowed, so fields assigned after the failing step stay null.
        try {
            config = videoAdConfig;
            slot = unionAdSlot;
            barrier = cyclicBarrier;
            executor = es;
            // With no executor passed in, the loader makes its own pool of two threads named
            // "union_ad", which end after a minute without work.
            if (es == null) {
                ThreadPoolExecutor pool = new ThreadPoolExecutor(2, 2, 60L, TimeUnit.SECONDS,
                        new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory("union_ad"));
                pool.allowCoreThreadTimeOut(true);
                executor = pool;
            }
            this.waterfall = waterfall;
        } catch (Exception e) {
        }
    }

    /**
     * True only when the cached CPM for this slot id beats the slot's own CPM string. A null or
     * non-numeric CPM throws inside the try and gives false. Example: a cached 12.5 against a slot
     * CPM of "10" gives true, and against "12.5" gives false.
     */
    static boolean isHigherThanCpm(UnionAdSlot slot) {
        boolean ret = false;
        try {
            double cachedCpm = AdCacheChecker.getSlotCpm(slot.getSlotId());
            if (cachedCpm > Double.parseDouble(slot.getCpm())) {
                ret = true;
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Takes the highest cached CPM among the bidding slots, starting from zero so negative values
     * never win, then the splash bidding slot, and compares it with the slot's CPM. A negative
     * full-bidding slot id turns the check off. Example: bidding CPMs 8 and 15 with a splash CPM
     * of 11 give 15, which beats a slot CPM of "12".
     */
    static boolean isHigherThanBidding(UnionAdSlot slot) {
        boolean ret = false;
        try {
            if (AdTool.getAdTool().getAdxManager().getFullBiddingSlotId() < 0) {
                return ret;
            }
            double highestCpm = 0;
            List<Long> biddingSlotIds = AdTool.getAdTool().getAdxManager().getSlotIdBuff();
            for (int i = 0; i < biddingSlotIds.size(); i++) {
                double biddingCpm = AdCacheChecker.getBiddingCpm(biddingSlotIds.get(i));
                if (biddingCpm > highestCpm) {
                    highestCpm = biddingCpm;
                }
            }
            long splashSlotId = AdTool.getAdTool().getAdxManager().getSplashBiddingSlotId();
            highestCpm = Math.max(AdCacheChecker.getSlotCpm(splashSlotId), highestCpm);
            if (highestCpm > Double.parseDouble(slot.getCpm())) {
                ret = true;
            }
        } catch (Exception e) {
        }
        return ret;
    }


    /**
     * Counts this loader's arrival and waits at the barrier on the executor, so the caller returns
     * at once. A failed submit is reported rather than thrown.
     */
    @Override
    public void onAdDismissed() {
        try {
            // The start is counted as an arrival before the task is queued, so the count rises
            // even if submit fails. Only onLoaded counts a loaded ad.
            config.showCount.incrementAndGet();
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        barrier.await();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            AdEventReporter.reportError(e.getMessage());
        }
    }

    @Override
    public void onLoaded(Object originAd) {
        try {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        config.loadCount.incrementAndGet();
                        // A loader without a barrier does not wait.
                        if (barrier != null) {
                            barrier.await();
                        }
                        if (config.fullScreenListener != null) {
                            // Example: with a request count of 3, one load and two empty arrivals
                            // give 1 + 2 = 3, so onLoad fires. If all three loaders loaded, each
                            // sees 3 after the barrier and each calls onLoad.
                            if (config.loadCount.get() + config.showCount.get() >= slot.getReq_count()) {
                                config.fullScreenListener.onLoad((UnionFullScreenVideoAd) originAd);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            AdEventReporter.reportError(e.getMessage());
        }
    }

    /**
     * 加载广告
     */
    @Override
    public void fallback(final String adUnitId) {
        // Without a slot, a full-screen listener or any entry left, nothing is queued. Otherwise
        // adUnitId is later stored as config.adSlotId.
        if (slot == null || config.fullScreenListener == null) {
            return;
        }
        if (waterfall == null || waterfall.size() == 0) {
            return;
        }
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // With a barrier, this call first waits as an empty arrival for the round.
                if (barrier != null) {
                    try {
                        config.showCount.incrementAndGet();
                        barrier.await();
                        // Once any loader of the shared config has an ad, the rest stop without
                        // claiming an entry.
                        if (config.loadCount.get() > 0) { // 以及有广告加载回来
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                String adx;
                String unitId;
                String vat;
                // Locking the shared barrier makes loaders that share it take the head entry one
                // at a time. A loader without a barrier locks itself.
                synchronized (barrier != null ? barrier : WaterfallLoader.this) { // 控制 waterfall 函数顺序
                    // Another loader may have emptied the list while this one waited for the lock.
                    // The arrival is still counted, so the loaders waiting at the barrier are not
                    // left one short.
                    if (waterfall.size() <= 0) {
                        awaitBarrier();
                        return;
                    }
                    // The head entry's fields are read before it is removed. Its CPM replaces the
                    // slot's, so the check below compares cached prices against this entry.
                    adx = waterfall.get(0).getId();
                    unitId = waterfall.get(0).getSi();
                    String adAppId = waterfall.get(0).getPi();
                    vat = waterfall.get(0).getVat();

                    slot.setAdCount(1);
                    slot.setWf_sort(waterfall.get(0).getPos() + "");
                    slot.setWf_switch("1");
                    slot.setValid_time(waterfall.get(0).getVt());
                    slot.setCpm(waterfall.get(0).getCpm());
                    slot.setPlacementId(adAppId);
                    // Only the adx and ctest sources copy the entry's rpm, and only when it is
                    // neither empty nor "0". Otherwise the slot keeps its earlier rpm.
                    if ("adx".equalsIgnoreCase(adx) || "ctest".equalsIgnoreCase(adx)) {
                        if (!"0".equals(waterfall.get(0).getRpm())
                                && !TextUtils.isEmpty(waterfall.get(0).getRpm())) {
                            slot.setRpm(waterfall.get(0).getRpm());
                        }
                    }
                    // Removal happens inside the lock, so each entry is claimed by one loader.
                    waterfall.remove(0);
                    boolean isHigh;
                    // Full-scene slots compare with their own cached CPM. Other slots compare with
                    // the best cached bidding or splash CPM.
                    if (AdTool.getAdTool().getAdxManager().isFullScene(slot.getSlotId())) {
                        isHigh = isHigherThanCpm(slot);
                    } else {
                        isHigh = isHigherThanBidding(slot);
                    }
                    if (isHigh) {
                        // The list is cleared first because handleError reports only when the
                        // waterfall is empty. Error 60007 means a cached ad pays more than this
                        // entry.
                        waterfall.clear();
                        handleError(60007, "瀑布流被更高cpm截断请求");
                        return;
                    }
                }
                // Arrivals counted before this entry was claimed are cleared, so the sums checked
                // in onLoaded and handleError start from zero for the new request.
                config.showCount.set(0);
                // The type code picks the format, matched case-insensitively: frw loads
                // full-screen, srw loads reward video, and anything else loads plain video. Source
                // names match case-sensitively. Sources without their own branch go to
                // AdRecordWriter, as tt does, and in the full-screen branch that includes smb.
                // gdt, ssp, ks and smb first set their own app id.
                if ("frw".equalsIgnoreCase(vat)) {
                    slot.setUnitId(unitId);
                    config.adSlotId = adUnitId;
                    if ("tt".equals(adx)) {
                        AdRecordWriter.loadFullScreen(slot, config);
                    } else if ("gdt".equals(adx)) {
                        slot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
                        GdtAdHandler.loadFullScreen(slot, config);
                    } else if ("ssp".equals(adx)) {
                        slot.setAppId(AdUnionTool.getAdTool().getAppId("ssp"));
                        SspAdHandler.loadFullScreen(slot, config);
                    } else if ("ks".equals(adx)) {
                        slot.setAppId(AdUnionTool.getAdTool().getAppId("ks"));
                        KsAdHandler.loadFullScreen(slot, config);
                    } else {
                        AdRecordWriter.loadFullScreen(slot, config);
                    }
                } else if ("srw".equalsIgnoreCase(vat)) {
                    slot.setUnitId(unitId);
                    config.adSlotId = adUnitId;
                    if ("tt".equals(adx)) {
                        AdRecordWriter.loadRewardVideo(slot, config);
                    } else if ("gdt".equals(adx)) {
                        slot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
                        GdtAdHandler.loadRewardVideo(slot, config);
                    } else if ("ssp".equals(adx)) {
                        slot.setAppId(AdUnionTool.getAdTool().getAppId("ssp"));
                        SspAdHandler.loadRewardVideo(slot, config);
                    } else if ("ks".equals(adx)) {
                        slot.setAppId(AdUnionTool.getAdTool().getAppId("ks"));
                        KsAdHandler.loadRewardVideo(slot, config);
                    } else if ("smb".equals(adx)) {
                        slot.setAppId(AdUnionTool.getAdTool().getAppId("smb"));
                        SmbAdHandler.loadRewardVideo(slot, config);
                    } else {
                        AdRecordWriter.loadRewardVideo(slot, config);
                    }
                } else {
                    slot.setUnitId(unitId);
                    config.adSlotId = adUnitId;
                    if ("tt".equals(adx)) {
                        AdRecordWriter.loadVideo(slot, config);
                    } else if ("gdt".equals(adx)) {
                        slot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
                        GdtAdHandler.loadVideo(slot, config);
                    } else if ("ssp".equals(adx)) {
                        slot.setAppId(AdUnionTool.getAdTool().getAppId("ssp"));
                        SspAdHandler.loadVideo(slot, config);
                    } else if ("ks".equals(adx)) {
                        slot.setAppId(AdUnionTool.getAdTool().getAppId("ks"));
                        KsAdHandler.loadVideo(slot, config);
                    } else if ("smb".equals(adx)) {
                        slot.setAppId(AdUnionTool.getAdTool().getAppId("smb"));
                        SmbAdHandler.loadVideo(slot, config);
                    } else {
                        AdRecordWriter.loadVideo(slot, config);
                    }
                }
            }
        });
    }

    /**
     * Does nothing, because this loader dispatches only through fallback.
     */
    @Override
    public void loadFromSdk(String channelId, String adUnitId) {
    }

    /**
     * Does nothing. The waterfall list given to the constructor is the only source list.
     */
    @Override
    public void updateSdkList(List<String> tKeys, UnionRewardVideoAd unionRewardVideoAd) {
    }

    /**
     * Unlike fallback and handleError, this checks the reward listener. When the list is empty it
     * also counts an arrival at the barrier before returning true, so each such call adds one
     * arrival.
     */
    @Override
    public boolean isExhausted() {
        if (slot == null || config.rewardListener == null) {
            return true;
        }
        if (waterfall == null || waterfall.size() == 0) {
            awaitBarrier();
            return true;
        }
        return false;
    }

    /**
     * True means nothing is left to try, and false lets the caller move on to the next entry.
     * Without a slot or a full-screen listener, whose onError is the only one called here, it is
     * true at once.
     */
    @Override
    public boolean handleError(int errCode, String errMsg) {
        if (slot == null || config.fullScreenListener == null) {
            return true;
        }
        // With entries left, false is returned and nothing is queued.
        if (waterfall == null || waterfall.size() == 0) {
            if (barrier != null) {
                try {
                    executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                config.showCount.incrementAndGet();
                                barrier.await();
                                if (config.fullScreenListener != null) {
                                    synchronized (barrier) {
                                        // Example: with a request count of 2, two loaders that
                                        // error on empty lists raise showCount to 2. The first to
                                        // take the lock resets it and calls onError, and the
                                        // second sees 0 and skips, so the listener hears one
                                        // error.
                                        if (config.showCount.get() >= slot.getReq_count()) {
                                            config.showCount.set(0);
                                            config.fullScreenListener.onError(errCode, errMsg);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    AdEventReporter.reportError(e.getMessage());
                }
            }
            // True is returned at once, and any onError call comes later from the queued task.
            return true;
        }
        return false;
    }

    /**
     * Lets a loader that has nothing to load still arrive at the barrier, counted in showCount, on
     * an executor thread so the caller does not block. Without a barrier it does nothing.
     */
    void awaitBarrier() {
        if (barrier != null) {
            try {
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (config.showCount != null) {
                                config.showCount.incrementAndGet();
                            }
                            barrier.await();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                AdEventReporter.reportError(e.getMessage());
            }
        }
    }

    /**
     * Does nothing, because moving to the next entry happens through fallback.
     */
    @Override
    public void loadNextSdk(String status) {
    }
}
