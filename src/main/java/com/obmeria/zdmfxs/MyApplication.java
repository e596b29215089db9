package com.obmeria.zdmfxs;

import android.app.Application;

/**
 * The application: it gives the app's helpers (settings, toasts, storage) their context, and holds
 * the reader preference chosen at first run.
 */
public class MyApplication extends Application {
    /** "35" for 男, "36" for 女: the recommendations asked for on first run. */
    public static String sex = "35";

    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
