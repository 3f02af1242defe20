/*
 * Routes bidding win and loss results for cached ad entries to the handler for the platform that
 * supplied each entry. A caller passes a slot id (plus a priority index for a loss) and the union
 * ad object. The method then reads the cached entry for that slot and ad type, at index 0 for a
 * win or at the given index for a loss, and compares the entry's platform string with a fixed set
 * of keys. Win calls first set entry 0's shared state field to STATE_WON, while loss calls notify
 * an entry only when its state is not STATE_NONE. Banner entries come from AdListCache and all
 * other types from AdCacheManager. Every exception is caught and dropped, so a failed lookup or
 * handler simply ends the call.
 */
package com.lannevel.union.sdk.dispatch;

import com.lannevel.union.sdk.UnionBannerAd;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionInteractionAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.bidding.AdRecordWriter;
import com.lannevel.union.sdk.bidding.BiddingNotifier;
import com.lannevel.union.sdk.bidding.GdtAdHandler;
import com.lannevel.union.sdk.bidding.KsAdHandler;
import com.lannevel.union.sdk.bidding.OpAdHandler;
import com.lannevel.union.sdk.bidding.SmbAdHandler;
import com.lannevel.union.sdk.bidding.SspAdHandler;
import com.lannevel.union.sdk.cache.AdListCache;

/**
 * Holds only static dispatch methods and key constants; it keeps no state of its own and works on
 * entries held in the static ad caches.
 */
public final class AdDispatcher {

    /**
     * Platform keys matched against the platform field of a cached entry's ad info. Calling equals
     * on the constant means a null platform matches no key instead of throwing.
     */
    private static final String GDT = "gdt";
    private static final String TT = "tt";
    private static final String KS = "ks";
    private static final String SSP = "ssp";
    private static final String OP = "op";
    private static final String NOAH = "noah";
    private static final String SMB = "smb";

    /**
     * Reports a win for the banner entry at index 0 of the slot's list. The state is set before
     * the platform check, so an entry whose platform matches none of the five keys is still marked
     * won but no handler is told. Win handlers take the cached entry before the union ad, the
     * reverse of the loss handlers.
     */
    public static void dispatchWin(long slotId, UnionBannerAd unionBannerAd) {
        try {
            // If looking up the entry throws, the catch below ends the call with no state change
            // and no notification.
            AdListCache.bannerAds.get(slotId).get(0).getAdInfo().state = AdCacheChecker.STATE_WON;
            if (GDT.equals(AdListCache.bannerAds.get(slotId).get(0).getAdInfo().platform)) {
                GdtAdHandler.notifyWin(slotId, AdListCache.bannerAds.get(slotId).get(0), unionBannerAd);
            } else if (TT.equals(AdListCache.bannerAds.get(slotId).get(0).getAdInfo().platform)) {
                // The tt key goes to AdRecordWriter rather than to a per-platform handler; every
                // method in this class uses that same mapping.
                AdRecordWriter.notifyWin(slotId, AdListCache.bannerAds.get(slotId).get(0), unionBannerAd);
            } else if (KS.equals(AdListCache.bannerAds.get(slotId).get(0).getAdInfo().platform)) {
                KsAdHandler.notifyWin(slotId, AdListCache.bannerAds.get(slotId).get(0), unionBannerAd);
            } else if (SSP.equals(AdListCache.bannerAds.get(slotId).get(0).getAdInfo().platform)) {
                SspAdHandler.notifyWin(slotId, AdListCache.bannerAds.get(slotId).get(0), unionBannerAd);
            } else if (OP.equals(AdListCache.bannerAds.get(slotId).get(0).getAdInfo().platform)) {
                OpAdHandler.notifyWin(slotId, AdListCache.bannerAds.get(slotId).get(0), unionBannerAd);
            }
        } catch (Exception ignored) {
        }

    }

    /**
     * Same flow as the banner win, but it reads AdCacheManager.feedAds and routes the noah key to
     * BiddingNotifier.notifyBiddingWin. Feed entries with the op key fall through every branch, so
     * they are marked won and no handler is called.
     */
    public static void dispatchWin(long slotId, UnionFeedAd unionFeedAd) {
        try {
            AdCacheManager.feedAds.get(slotId).get(0).getAdInfo().state = AdCacheChecker.STATE_WON;
            if (GDT.equals(AdCacheManager.feedAds.get(slotId).get(0).getAdInfo().platform)) {
                GdtAdHandler.notifyWin(slotId, AdCacheManager.feedAds.get(slotId).get(0), unionFeedAd);
            } else if (TT.equals(AdCacheManager.feedAds.get(slotId).get(0).getAdInfo().platform)) {
                AdRecordWriter.notifyWin(slotId, AdCacheManager.feedAds.get(slotId).get(0), unionFeedAd);
            } else if (KS.equals(AdCacheManager.feedAds.get(slotId).get(0).getAdInfo().platform)) {
                KsAdHandler.notifyWin(slotId, AdCacheManager.feedAds.get(slotId).get(0), unionFeedAd);
            } else if (SSP.equals(AdCacheManager.feedAds.get(slotId).get(0).getAdInfo().platform)) {
                SspAdHandler.notifyWin(slotId, AdCacheManager.feedAds.get(slotId).get(0), unionFeedAd);
            } else if (NOAH.equals(AdCacheManager.feedAds.get(slotId).get(0).getAdInfo().platform)) {
                BiddingNotifier.notifyBiddingWin(slotId, AdCacheManager.feedAds.get(slotId).get(0), unionFeedAd);
            }
        } catch (Exception ignored) {
        }

    }


    /**
     * Interaction win uses AdCacheManager.interactionAds with the banner key set (gdt, tt, ks,
     * ssp, op); noah entries get the won state but no notification.
     */
    public static void dispatchWin(long slotId, UnionInteractionAd unionInteractionAd) {
        try {
            AdCacheManager.interactionAds.get(slotId).get(0).getAdInfo().state = AdCacheChecker.STATE_WON;
            if (GDT.equals(AdCacheManager.interactionAds.get(slotId).get(0).getAdInfo().platform)) {
                GdtAdHandler.notifyWin(slotId, AdCacheManager.interactionAds.get(slotId).get(0), unionInteractionAd);
            } else if (TT.equals(AdCacheManager.interactionAds.get(slotId).get(0).getAdInfo().platform)) {
                AdRecordWriter.notifyWin(slotId, AdCacheManager.interactionAds.get(slotId).get(0), unionInteractionAd);
            } else if (KS.equals(AdCacheManager.interactionAds.get(slotId).get(0).getAdInfo().platform)) {
                KsAdHandler.notifyWin(slotId, AdCacheManager.interactionAds.get(slotId).get(0), unionInteractionAd);
            } else if (SSP.equals(AdCacheManager.interactionAds.get(slotId).get(0).getAdInfo().platform)) {
                SspAdHandler.notifyWin(slotId, AdCacheManager.interactionAds.get(slotId).get(0), unionInteractionAd);
            } else if (OP.equals(AdCacheManager.interactionAds.get(slotId).get(0).getAdInfo().platform)) {
                OpAdHandler.notifyWin(slotId, AdCacheManager.interactionAds.get(slotId).get(0), unionInteractionAd);
            }
        } catch (Exception ignored) {
        }

    }

    /**
     * Reports a loss for the banner entry at position priority in the slot's list, passing the
     * union ad first and the cached entry second. Unlike the win path, this method never writes
     * the entry's state.
     */
    public static void dispatchLoss(long slotId, int priority, UnionBannerAd unionBannerAd) {
        try {
            // Entries still at STATE_NONE are skipped, so only entries that reached some other
            // state hear of the loss. For example, if entries 1 and 3 are set and entry 2 is
            // STATE_NONE, calling this for priorities 1, 2 and 3 notifies handlers for entries 1
            // and 3 only.
            if (AdCacheChecker.STATE_NONE != AdListCache.bannerAds.get(slotId).get(priority).getAdInfo().state) {
                if (GDT.equals(AdListCache.bannerAds.get(slotId).get(priority).getAdInfo().platform)) {
                    GdtAdHandler.notifyLoss(slotId, unionBannerAd, AdListCache.bannerAds.get(slotId).get(priority));
                } else if (TT.equals(AdListCache.bannerAds.get(slotId).get(priority).getAdInfo().platform)) {
                    AdRecordWriter.notifyLoss(slotId, unionBannerAd, AdListCache.bannerAds.get(slotId).get(priority));
                } else if (KS.equals(AdListCache.bannerAds.get(slotId).get(priority).getAdInfo().platform)) {
                    KsAdHandler.notifyLoss(slotId, unionBannerAd, AdListCache.bannerAds.get(slotId).get(priority));
                } else if (SSP.equals(AdListCache.bannerAds.get(slotId).get(priority).getAdInfo().platform)) {
                    SspAdHandler.notifyLoss(slotId, unionBannerAd, AdListCache.bannerAds.get(slotId).get(priority));
                } else if (OP.equals(AdListCache.bannerAds.get(slotId).get(priority).getAdInfo().platform)) {
                    OpAdHandler.notifyLoss(slotId, unionBannerAd, AdListCache.bannerAds.get(slotId).get(priority));
                }
            }
        } catch (Exception ignored) {
        }
    }


    /**
     * Feed loss uses the same key set as the feed win: noah goes to
     * BiddingNotifier.notifyBiddingLoss, and op has no branch.
     */
    public static void dispatchLoss(long slotId, int priority, UnionFeedAd unionFeedAd) {
        try {
            // A priority that the lookup rejects throws here and is swallowed by the catch, so the
            // caller gets no sign that nothing was sent.
            if (AdCacheChecker.STATE_NONE != AdCacheManager.feedAds.get(slotId).get(priority).getAdInfo().state) {
                if (GDT.equals(AdCacheManager.feedAds.get(slotId).get(priority).getAdInfo().platform)) {
                    GdtAdHandler.notifyLoss(slotId, unionFeedAd, AdCacheManager.feedAds.get(slotId).get(priority));
                } else if (TT.equals(AdCacheManager.feedAds.get(slotId).get(priority).getAdInfo().platform)) {
                    AdRecordWriter.notifyLoss(slotId, unionFeedAd, AdCacheManager.feedAds.get(slotId).get(priority));
                } else if (KS.equals(AdCacheManager.feedAds.get(slotId).get(priority).getAdInfo().platform)) {
                    KsAdHandler.notifyLoss(slotId, unionFeedAd, AdCacheManager.feedAds.get(slotId).get(priority));
                } else if (SSP.equals(AdCacheManager.feedAds.get(slotId).get(priority).getAdInfo().platform)) {
                    SspAdHandler.notifyLoss(slotId, unionFeedAd, AdCacheManager.feedAds.get(slotId).get(priority));
                } else if (NOAH.equals(AdCacheManager.feedAds.get(slotId).get(priority).getAdInfo().platform)) {
                    BiddingNotifier.notifyBiddingLoss(slotId, unionFeedAd, AdCacheManager.feedAds.get(slotId).get(priority));
                }
            }
        } catch (Exception ignored) {
        }
    }


    /**
     * Interaction loss applies the banner key set to AdCacheManager.interactionAds, with the same
     * STATE_NONE filter.
     */
    public static void dispatchLoss(long slotId, int priority, UnionInteractionAd unionInteractionAd) {
        try {
            if (AdCacheChecker.STATE_NONE != AdCacheManager.interactionAds.get(slotId).get(priority).getAdInfo().state) {
                if (GDT.equals(AdCacheManager.interactionAds.get(slotId).get(priority).getAdInfo().platform)) {
                    GdtAdHandler.notifyLoss(slotId, unionInteractionAd, AdCacheManager.interactionAds.get(slotId).get(priority));
                } else if (TT.equals(AdCacheManager.interactionAds.get(slotId).get(priority).getAdInfo().platform)) {
                    AdRecordWriter.notifyLoss(slotId, unionInteractionAd, AdCacheManager.interactionAds.get(slotId).get(priority));
                } else if (KS.equals(AdCacheManager.interactionAds.get(slotId).get(priority).getAdInfo().platform)) {
                    KsAdHandler.notifyLoss(slotId, unionInteractionAd, AdCacheManager.interactionAds.get(slotId).get(priority));
                } else if (SSP.equals(AdCacheManager.interactionAds.get(slotId).get(priority).getAdInfo().platform)) {
                    SspAdHandler.notifyLoss(slotId, unionInteractionAd, AdCacheManager.interactionAds.get(slotId).get(priority));
                } else if (OP.equals(AdCacheManager.interactionAds.get(slotId).get(priority).getAdInfo().platform)) {
                    OpAdHandler.notifyLoss(slotId, unionInteractionAd, AdCacheManager.interactionAds.get(slotId).get(priority));
                }
            }
        } catch (Exception ignored) {
        }

    }


    /**
     * Full-screen video has only a loss dispatcher in this class. Its key set replaces op with
     * smb, which is routed to SmbAdHandler; op and noah entries match nothing and are passed over
     * silently.
     */
    public static void dispatchLoss(long slotId, int priority, UnionFullScreenVideoAd unionFullScreenVideoAd) {
        try {
            // Same STATE_NONE filter as the other loss methods, written with the operands
            // reversed.
            if (AdCacheManager.fullScreenAds.get(slotId).get(priority).getAdInfo().state != AdCacheChecker.STATE_NONE) {
                if (GDT.equals(AdCacheManager.fullScreenAds.get(slotId).get(priority).getAdInfo().platform)) {
                    GdtAdHandler.notifyLoss(slotId, unionFullScreenVideoAd, AdCacheManager.fullScreenAds.get(slotId).get(priority));
                } else if (TT.equals(AdCacheManager.fullScreenAds.get(slotId).get(priority).getAdInfo().platform)) {
                    AdRecordWriter.notifyLoss(slotId, unionFullScreenVideoAd, AdCacheManager.fullScreenAds.get(slotId).get(priority));
                } else if (KS.equals(AdCacheManager.fullScreenAds.get(slotId).get(priority).getAdInfo().platform)) {
                    KsAdHandler.notifyLoss(slotId, unionFullScreenVideoAd, AdCacheManager.fullScreenAds.get(slotId).get(priority));
                } else if (SSP.equals(AdCacheManager.fullScreenAds.get(slotId).get(priority).getAdInfo().platform)) {
                    SspAdHandler.notifyLoss(slotId, unionFullScreenVideoAd, AdCacheManager.fullScreenAds.get(slotId).get(priority));
                } else if (SMB.equals(AdCacheManager.fullScreenAds.get(slotId).get(priority).getAdInfo().platform)) {
                    SmbAdHandler.notifyLoss(slotId, unionFullScreenVideoAd, AdCacheManager.fullScreenAds.get(slotId).get(priority));
                }
            }

        } catch (Exception ignored) {
        }
    }


    /**
     * Reward video loss checks the widest key set, seven keys: gdt, tt, ks, ssp, op, noah and smb.
     * As with full-screen video, this class has no matching win method.
     */
    public static void dispatchLoss(long slotId, int priority, UnionRewardVideoAd unionRewardVideoAd) {
        try {
            // Each branch repeats the cache lookup. Any throw along the way, whether from a lookup
            // or from the handler itself, ends the call through the empty catch.
            if (AdCacheManager.rewardAds.get(slotId).get(priority).getAdInfo().state != AdCacheChecker.STATE_NONE) {
                if (GDT.equals(AdCacheManager.rewardAds.get(slotId).get(priority).getAdInfo().platform)) {
                    GdtAdHandler.notifyLoss(slotId, unionRewardVideoAd, AdCacheManager.rewardAds.get(slotId).get(priority));
                } else if (TT.equals(AdCacheManager.rewardAds.get(slotId).get(priority).getAdInfo().platform)) {
                    AdRecordWriter.notifyLoss(slotId, unionRewardVideoAd, AdCacheManager.rewardAds.get(slotId).get(priority));
                } else if (KS.equals(AdCacheManager.rewardAds.get(slotId).get(priority).getAdInfo().platform)) {
                    KsAdHandler.notifyLoss(slotId, unionRewardVideoAd, AdCacheManager.rewardAds.get(slotId).get(priority));
                } else if (SSP.equals(AdCacheManager.rewardAds.get(slotId).get(priority).getAdInfo().platform)) {
                    SspAdHandler.notifyLoss(slotId, unionRewardVideoAd, AdCacheManager.rewardAds.get(slotId).get(priority));
                } else if (OP.equals(AdCacheManager.rewardAds.get(slotId).get(priority).getAdInfo().platform)) {
                    OpAdHandler.notifyLoss(slotId, unionRewardVideoAd, AdCacheManager.rewardAds.get(slotId).get(priority));
                } else if (NOAH.equals(AdCacheManager.rewardAds.get(slotId).get(priority).getAdInfo().platform)) {
                    // noah reward entries use the same bidding notifier as feed entries, with the
                    // union ad passed before the cached entry.
                    BiddingNotifier.notifyBiddingLoss(slotId, unionRewardVideoAd, AdCacheManager.rewardAds.get(slotId).get(priority));
                } else if (SMB.equals(AdCacheManager.rewardAds.get(slotId).get(priority).getAdInfo().platform)) {
                    SmbAdHandler.notifyLoss(slotId, unionRewardVideoAd, AdCacheManager.rewardAds.get(slotId).get(priority));
                }
            }

        } catch (Exception ignored) {
        }
    }

}
