// Stand-in for the splash-ad SDK's ad loader, written for this app: with no ad to serve it answers
// every request with onError on the main thread, so the caller goes on by its own timing.
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

public class TTAdNative {

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public void loadSplashAd(AdSlot adSlot, final SplashAdListener listener, int timeout) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(-1, "no ad: the ad SDK stand-in serves none");
            }
        });
    }
}
