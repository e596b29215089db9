/*
 * Shows a short toast from the application context, so no Activity is needed.
 */
package com.obmeria.zdmfxs.utils;

import android.widget.Toast;

import com.obmeria.zdmfxs.MyApplication;

public class ToastUtils {
    public static void show(String message) {
        Toast.makeText(MyApplication.getInstance(), message, Toast.LENGTH_SHORT).show();
    }
}
