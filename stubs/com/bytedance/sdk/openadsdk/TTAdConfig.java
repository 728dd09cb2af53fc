// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): no network, blank placeholder ads.
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {
    String appId;
    int[] directDownloadNetworkTypes;
    boolean useTextureView;
    boolean allowShowNotify;
    boolean debug;
    boolean supportMultiProcess;
    String[] needClearTaskReset;

    public static class Builder {
        private final TTAdConfig config = new TTAdConfig();

        public Builder appId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder directDownloadNetworkType(int... types) {
            config.directDownloadNetworkTypes = types;
            return this;
        }

        public Builder useTextureView(boolean use) {
            config.useTextureView = use;
            return this;
        }

        public Builder allowShowNotify(boolean allow) {
            config.allowShowNotify = allow;
            return this;
        }

        public Builder debug(boolean debug) {
            config.debug = debug;
            return this;
        }

        public Builder supportMultiProcess(boolean support) {
            config.supportMultiProcess = support;
            return this;
        }

        public Builder needClearTaskReset(String... activities) {
            config.needClearTaskReset = activities;
            return this;
        }

        public TTAdConfig build() {
            return config;
        }
    }
}
