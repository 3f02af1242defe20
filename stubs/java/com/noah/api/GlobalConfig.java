/* Stand-in for the noah ad SDK (an ad service, not available here): global settings. */
package com.noah.api;

public class GlobalConfig {
    public static class Builder {
        public GlobalConfig build() {
            return new GlobalConfig();
        }
    }
}
