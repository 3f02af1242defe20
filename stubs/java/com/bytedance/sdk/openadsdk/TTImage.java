/* Stand-in for the tt ad SDK (an ad service, not available here): an ad image. */
package com.bytedance.sdk.openadsdk;

public class TTImage {
    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }
}
