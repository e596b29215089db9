/*
 * Checks runtime permissions against the Context the helper is built with, through ContextCompat.
 */
package com.obmeria.zdmfxs.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionHelper {
    private final Context context;

    public PermissionHelper(Context context) {
        this.context = context;
    }

    /** Whether any of the permissions is not granted yet. */
    public boolean lacksPermissions(String... permissions) {
        // Returns at the first permission not granted. With no permissions passed, the loop is
        // skipped and the answer is false.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }
}
