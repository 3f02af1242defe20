/*
 * Loads reward video ads down a waterfall list for one slot. It coordinates with other loaders
 * through a shared CyclicBarrier and the counters on the shared VideoAdConfig. fallback takes the
 * head entry under a lock, writes its fields into the slot and dispatches by platform in loadAd;
 * handlers then call back through onLoaded, handleError or onAdDismissed. Each barrier wait runs
 * on the executor, and each waiting task first bumps requestCount for a success or showCount
 * otherwise. After the barrier trips, onLoad or onError fires only when those counters reach the
 * slot's request count.
 */
package com.lannevel.union.sdk.loader;

import android.text.TextUtils;

import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.ad.VideoAdConfig;
import com.lannevel.union.sdk.bidding.AdRecordWriter;
import com.lannevel.union.sdk.bidding.AdxAdHandler;
import com.lannevel.union.sdk.bidding.BiddingNotifier;
import com.lannevel.union.sdk.bidding.GdtAdHandler;
import com.lannevel.union.sdk.bidding.KsAdHandler;
import com.lannevel.union.sdk.bidding.OpAdHandler;
import com.lannevel.union.sdk.bidding.SmbAdHandler;
import com.lannevel.union.sdk.bidding.SspAdHandler;
import com.lannevel.union.sdk.dispatch.AdCacheManager;
import com.lannevel.union.sdk.report.AdEventReporter;
import com.lannevel.union.sdk.utils.NamedThreadFactory;

import java.util.List;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 瀑布流激励视频广告加载器
 */
public final class WaterfallRewardVideoLoader implements AdLoader {
    UnionAdSlot slot;
    List<AdSetting.Data.As.Wf.So> waterfall;
    /**
     * Shared with other loaders of the same request. Its requestCount and showCount decide whether
     * the listener is told of a load or an error.
     */
    VideoAdConfig controller;
    /**
     * May be null. onLoaded and fallback then skip waiting, and fallback locks this loader
     * instead.
     */
    CyclicBarrier barrier;
    private ExecutorService executor;

    public WaterfallRewardVideoLoader(UnionAdSlot unionAdSlot, VideoAdConfig rewardVideoController,
                                      List<AdSetting.Data.As.Wf.So> wf, CyclicBarrier barrier, ExecutorService services) {
        try {
            this.slot = unionAdSlot;
            this.controller = rewardVideoController;
            this.barrier = barrier;
            executor = services;
            // With no executor supplied, a two-thread pool is used. Each barrier wait holds a
            // thread, so at most two waits from this loader can be in progress at once. Its
            // threads end after a minute without work.
            if (executor == null) {
                ThreadPoolExecutor pool = new ThreadPoolExecutor(2, 2, 60L, TimeUnit.SECONDS,
                        new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory("union_ad"));
                pool.allowCoreThreadTimeOut(true);
                executor = pool;
            }

            // The list is kept as given and shrinks as fallback takes entries.
            waterfall = wf;
        } catch (Exception e) {
        }
    }

    /**
     * 广告数据加载成功：缓存广告信息，等待同组请求完成后回调
     */
    @Override
    public void onLoaded(final Object ad) {
        try {
            // An argument that is not a UnionRewardVideoAd throws here. The error is reported and
            // nothing is cached.
            UnionRewardVideoAd rewardVideoAd = (UnionRewardVideoAd) ad;
            // Cached by slot id before any wait, so the ad is stored even if the listener is never
            // called.
            AdCacheManager.cacheRewardVideo(slot.getSlotId(), rewardVideoAd);

            executor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Increment before the wait, so tasks released with this one already see
                        // the success. A loader without a barrier does not wait.
                        controller.requestCount.incrementAndGet();
                        if (barrier != null) {
                            barrier.await();
                        }
                        // For example, with req_count 3, a requestCount of 1 and a showCount of 2
                        // give 3, which is at least 3, so onLoad fires.
                        if (controller.rewardListener != null && controller.requestCount.get() + controller.showCount.get() >= slot.getReq_count()) {
                            controller.rewardListener.onLoad(rewardVideoAd);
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
     * 从候选列表拉取下一个广告进行加载
     *
     * @param unitId 广告位Id
     */
    @Override
    public void fallback(final String unitId) {
        // controller must be non-null, since it is read before any other check.
        if (slot == null || controller.rewardListener == null || waterfall == null || waterfall.size() == 0) {
            return;
        }
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // With a barrier, this task counts itself in showCount and waits. Once the barrier
                // trips, it stops without loading if any party has already counted a success. A
                // failed wait is printed and loading goes on.
                if (barrier != null) {
                    try {
                        controller.showCount.incrementAndGet();
                        barrier.await();
                        if (controller.requestCount.get() > 0) {
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                String adType;
                String adUnitId;
                // Reading and removing the head is serialized among tasks sharing the barrier. A
                // loader without a barrier locks itself.
                synchronized (barrier != null ? barrier : WaterfallRewardVideoLoader.this) {
                    // 获取待加载的广告
                    if (waterfall.size() <= 0) {
                        // If the list emptied while this task waited, it joins another barrier
                        // round instead of loading.
                        waitAtBarrier();
                        return;
                    }
                    adType = waterfall.get(0).getId();
                    adUnitId = waterfall.get(0).getSi();
                    String placementId = waterfall.get(0).getPi();

                    slot.setAdCount(1);
                    slot.setWf_sort(waterfall.get(0).getPos() + "");
                    slot.setWf_switch("1");

                    //cache的时间
                    slot.setValid_time(waterfall.get(0).getVt());

                    slot.setCpm(waterfall.get(0).getCpm());
                    slot.setPlacementId(placementId);

                    // rpm is copied only for adx or ctest entries whose rpm is neither empty nor
                    // "0". Otherwise the slot keeps its previous rpm.
                    if (("adx".equalsIgnoreCase(adType) || "ctest".equalsIgnoreCase(adType))
                            && !"0".equals(waterfall.get(0).getRpm()) && !TextUtils.isEmpty(waterfall.get(0).getRpm())) {
                        slot.setRpm(waterfall.get(0).getRpm());
                    }

                    // 从广告候选列表移除
                    waterfall.remove(0);
                }
                // Resets showCount before loading, so counts from earlier waits do not carry into
                // the checks that onLoaded and handleError make for this attempt.
                controller.showCount.set(0);
                loadAd(WaterfallRewardVideoLoader.this, unitId, adType, adUnitId);
            }
        });
    }

    // 按广告平台分发加载，未知平台按 tt 处理
    private static void loadAd(WaterfallRewardVideoLoader loader, String unitId, String adType, String adUnitId) {
        // The unit id always comes from the entry's si. Only gdt also stores unitId on the
        // controller.
        loader.slot.setUnitId(adUnitId);
        if ("gdt".equals(adType)) {
            loader.slot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
            loader.controller.unitId = unitId;
            GdtAdHandler.loadRewardVideo(loader.slot, loader.controller);
            return;
        }
        if ("ssp".equals(adType)) {
            loader.slot.setAppId(AdUnionTool.getAdTool().getAppId("ssp"));
            SspAdHandler.loadRewardVideo(loader.slot, loader.controller);
            return;
        }
        if ("ks".equals(adType)) {
            loader.slot.setAppId(AdUnionTool.getAdTool().getAppId("ks"));
            KsAdHandler.loadRewardVideo(loader.slot, loader.controller);
            return;
        }
        if ("op".equals(adType)) {
            loader.slot.setAppId(AdUnionTool.getAdTool().getAppId("op"));
            OpAdHandler.loadRewardVideo(loader.slot, loader.controller);
            return;
        }
        if ("adx".equals(adType) || "ctest".equals(adType)) {
            loader.slot.setAppId(AdUnionTool.getAdTool().getAppId("adx"));
            // adx and ctest get the listener, this loader and adxParams instead of the controller.
            AdxAdHandler.loadRewardVideo(loader.slot, adType, loader.controller.rewardListener, loader, loader.controller.adxParams);
            return;
        }
        if ("noah".equals(adType)) {
            loader.slot.setAppId(AdUnionTool.getAdTool().getAppId("noah"));
            BiddingNotifier.loadRewardVideoAd(loader.slot, loader.controller);
            return;
        }
        if ("smb".equals(adType)) {
            loader.slot.setAppId(AdUnionTool.getAdTool().getAppId("smb"));
            SmbAdHandler.loadRewardVideo(loader.slot, loader.controller);
            return;
        }
        // Any other type, including null, loads from tt.
        loader.slot.setAppId(AdUnionTool.getAdTool().getAppId("tt"));
        AdRecordWriter.loadRewardVideo(loader.slot, loader.controller);
    }

    /**
     * 加载下一个广告
     *
     * @param platform 广告平台
     */
    @Override
    public void loadFromSdk(String platform, String adUnit) {
        // The platform name is ignored. This loads the next waterfall entry using adUnit as the
        // unit id.
        fallback(adUnit);
    }

    @Override
    public void loadNextSdk(String unitId) {
        fallback(unitId);
    }

    @Override
    public void updateSdkList(List<String> list, UnionRewardVideoAd unionRewardVideoAd) {
    }

    @Override
    public boolean isExhausted() {
        // When slot and listener are set but the list is empty, this also submits a barrier wait
        // through waitAtBarrier. Each such call therefore adds one wait. It returns true without
        // waiting if the slot or listener is missing.
        if (slot != null && controller.rewardListener != null) {
            if (waterfall != null && waterfall.size() != 0) {
                return false;
            }
            waitAtBarrier();
        }
        return true;
    }

    @Override
    public boolean handleError(final int code, final String message) {
        // Returns false while entries remain, so the caller can move on. Otherwise it returns
        // true, and with a barrier it submits a failure wait.
        if (slot != null && controller.rewardListener != null) {
            if (waterfall != null && waterfall.size() != 0) {
                return false;
            }
            if (barrier != null) {
                try {
                    executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                controller.showCount.incrementAndGet();
                                barrier.await();
                                if (controller.rewardListener != null) {
                                    // Under the barrier lock only the first task to see showCount
                                    // reach req_count resets it and calls onError. For example,
                                    // with req_count 2 and two failures, showCount is 2, so the
                                    // first task resets it to 0 and reports. The second then sees
                                    // 0 and stays silent.
                                    synchronized (barrier) {
                                        if (controller.showCount.get() >= slot.getReq_count()) {
                                            controller.showCount.set(0);
                                            controller.rewardListener.onError(code, message);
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
        }
        return true;
    }

    /**
     * Joins the current barrier round as a non-success party. It does nothing when there is no
     * barrier.
     */
    void waitAtBarrier() {
        if (barrier != null) {
            try {
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (controller.showCount != null) {
                                controller.showCount.incrementAndGet();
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

    @Override
    public void onAdDismissed() {
        try {
            // Counted as a success right away, before the wait. Tasks in fallback released later
            // then see a non-zero count and stop.
            controller.requestCount.incrementAndGet();
            // The wait runs on the executor so the calling thread is not blocked.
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
}
