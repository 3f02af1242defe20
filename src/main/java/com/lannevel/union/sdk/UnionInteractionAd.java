/*
 * Interaction ad that exposes only its AdInfo.
 */
package com.lannevel.union.sdk;

import com.lannevel.union.sdk.ad.AdInfo;

public interface UnionInteractionAd {
    AdInfo getAdInfo();
}
