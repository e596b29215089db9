// Stand-in for the share SDK, written for this app: an image given by its URL.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final Context context;
    private final String url;

    public UMImage(Context context, String url) {
        this.context = context;
        this.url = url;
    }
}
