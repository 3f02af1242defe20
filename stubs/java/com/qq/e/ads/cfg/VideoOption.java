/* Stand-in for the gdt ad SDK (an ad service, not available here): how a video ad plays. */
package com.qq.e.ads.cfg;

public class VideoOption {
    public int autoPlayPolicy;
    public boolean autoPlayMuted;
    public boolean detailPageMuted;
    public boolean needProgressBar;

    public static class Builder {
        private final VideoOption option = new VideoOption();

        public Builder setAutoPlayPolicy(int policy) { option.autoPlayPolicy = policy; return this; }
        public Builder setAutoPlayMuted(boolean muted) { option.autoPlayMuted = muted; return this; }
        public Builder setDetailPageMuted(boolean muted) { option.detailPageMuted = muted; return this; }
        public Builder setNeedProgressBar(boolean need) { option.needProgressBar = need; return this; }

        public VideoOption build() {
            return option;
        }
    }
}
