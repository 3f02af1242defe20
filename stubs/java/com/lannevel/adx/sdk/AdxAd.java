/* Stand-in for the adx exchange SDK (an ad service, not available here): an ad of one of its sources. */
package com.lannevel.adx.sdk;

import standin.StandInAd;

public class AdxAd extends StandInAd {
    AdxAd(String unitId) {
        super(unitId);
    }
}
