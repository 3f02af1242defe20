/* Stand-in for the noah ad SDK (an ad service, not available here): a splash reward hook. */
package com.noah.replace;

public interface ISplashRewardListener {
}
