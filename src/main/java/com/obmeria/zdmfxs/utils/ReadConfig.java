/*
 * Serves the reader settings through one shared instance. Each getter reads the preferences afresh
 * and falls back to its default. Each setter saves with apply(), which writes to disk in the
 * background.
 */
package com.obmeria.zdmfxs.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.obmeria.zdmfxs.MyApplication;
import com.obmeria.zdmfxs.widgets.page.PageMode;
import com.obmeria.zdmfxs.widgets.page.PageStyle;

/**
 * The reader's settings, kept in SharedPreferences "read_config": text size (sp), line spacing
 * (dp), background style, page mode, brightness (0-100), auto brightness and eye protection.
 */
public class ReadConfig {
    private static final ReadConfig instance = new ReadConfig();
    /** The text size (sp) before any is chosen, and the one the default-font box restores. */
    public static final int DEFAULT_TEXT_SIZE = 18;

    public static ReadConfig getInstance() {
        return instance;
    }

    /**
     * Looked up on each call, so nothing is needed from MyApplication when the static instance is
     * created.
     */
    private SharedPreferences prefs() {
        return MyApplication.getInstance().getSharedPreferences("read_config", Context.MODE_PRIVATE);
    }

    public int getTextSize() {
        return prefs().getInt("text_size", DEFAULT_TEXT_SIZE);
    }

    public void setTextSize(int textSize) {
        prefs().edit().putInt("text_size", textSize).apply();
    }

    /**
     * Reads false when the key has never been stored.
     */
    public boolean isUseDefaultFont() {
        return prefs().getBoolean("use_default_font", false);
    }

    public int getLineSpacing() {
        return prefs().getInt("line_spacing", 10);
    }

    public void setLineSpacing(int lineSpacing) {
        prefs().edit().putInt("line_spacing", lineSpacing).apply();
    }

    public PageStyle getPageStyle() {
        // valueOf throws IllegalArgumentException when the stored name matches no PageStyle
        // constant, so names saved by setPageStyle must keep matching the enum.
        return PageStyle.valueOf(prefs().getString("page_style", PageStyle.PARCHMENT.name()));
    }

    public void setPageStyle(PageStyle pageStyle) {
        prefs().edit().putString("page_style", pageStyle.name()).apply();
    }

    public PageMode getPageMode() {
        // As with page_style, the stored name must match a PageMode constant or valueOf throws.
        return PageMode.valueOf(prefs().getString("page_mode", PageMode.SIMULATION.name()));
    }

    public void setPageMode(PageMode pageMode) {
        prefs().edit().putString("page_mode", pageMode.name()).apply();
    }

    public int getBrightness() {
        // The default is 40 on the 0-100 scale; setBrightness stores whatever it is given, with no
        // clamping.
        return prefs().getInt("brightness", 40);
    }

    public void setBrightness(int brightness) {
        prefs().edit().putInt("brightness", brightness).apply();
    }

    public boolean isAutoBrightness() {
        return prefs().getBoolean("auto_brightness", false);
    }

    public void setAutoBrightness(boolean autoBrightness) {
        prefs().edit().putBoolean("auto_brightness", autoBrightness).apply();
    }

    public boolean isEyeProtect() {
        return prefs().getBoolean("eye_protect", false);
    }

    public void setEyeProtect(boolean eyeProtect) {
        prefs().edit().putBoolean("eye_protect", eyeProtect).apply();
    }
}
