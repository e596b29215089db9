// Stand-in for the splash-ad SDK (com.bytedance.sdk.openadsdk), written for this app: no ad
// network exists here, so there is never an ad to serve.
package com.bytedance.sdk.openadsdk;

public class TTAdSdk {
    private static final TTAdManager adManager = new TTAdManager();

    public static TTAdManager getAdManager() {
        return adManager;
    }
}
