package com.obmeria.zdmfxs.utils;

import android.app.Activity;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * Screen brightness on the 0-100 scale of the reader's brightness bar.
 */
public class BrightnessUtils {

    /**
     * Sets the activity window's brightness to progress/100; 0 still gives a faint 0.01 so the
     * screen never goes fully dark.
     */
    public static void setBrightness(Activity activity, int progress) {
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        attributes.screenBrightness = Math.max(progress / 100f, 0.01f);
        activity.getWindow().setAttributes(attributes);
    }

    /**
     * The system brightness setting (0-255, 125 when unset) scaled to 0-100.
     */
    public static int getSystemBrightness(Activity activity) {
        int brightness = Settings.System.getInt(activity.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, 125);
        return brightness * 100 / 255;
    }
}
