// Stand-in for the statistics SDK, written for this app: no statistics are sent; the test device
// id is the device's Android id.
package com.baidu.mobstat;

import android.content.Context;
import android.provider.Settings;

public class StatService {
    public static String getTestDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
