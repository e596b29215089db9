package com.obmeria.zdmfxs.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.obmeria.zdmfxs.MyApplication;

/**
 * The app's settings, kept in SharedPreferences "settings". The server addresses are settings too:
 * "server_url" for the book server and "hot_words_url" for the hot-words host.
 */
public class SettingsStore {
    private static final SettingsStore instance = new SettingsStore();

    public static SettingsStore getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return MyApplication.getInstance().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public String getServerUrl() {
        return prefs().getString("server_url", "http://203.0.113.10:1819/");
    }

    public String getHotWordsUrl() {
        return prefs().getString("hot_words_url", "http://hotwords.example/");
    }
}
