/*
 * Builds the ApiService on first use from the server URL in SettingsStore and hands it out through
 * getInstance. setBaseUrl rebuilds it on the same OkHttpClient, so every host shares the 10-second
 * connect and 20-second read timeouts.
 */
package com.obmeria.zdmfxs.network;

import android.os.Handler;
import android.os.Looper;

import com.obmeria.zdmfxs.utils.SettingsStore;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Holds the one ApiService, built for the book server of the settings; setBaseUrl points it at
 * another host.
 */
public class RetrofitClient {
    private static RetrofitClient instance;
    /**
     * Every Retrofit built in setBaseUrl shares this client, so changing host keeps one connection
     * pool.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();
    /** Call callbacks run on the main thread, as the screens that handle them expect. */
    private final Executor mainThread = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    };
    private ApiService apiService;

    private RetrofitClient() {
        setBaseUrl(SettingsStore.getInstance().getServerUrl());
    }

    public static synchronized RetrofitClient getInstance() {
        if (instance == null) {
            instance = new RetrofitClient();
        }
        return instance;
    }

    /**
     * Retrofit requires the URL to end in "/" and throws otherwise. Callers that kept the previous
     * ApiService still reach the old host; getApiService returns the new one.
     */
    public synchronized void setBaseUrl(String url) {
        apiService = new Retrofit.Builder()
                .baseUrl(url)
                .client(client)
                .callbackExecutor(mainThread)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ApiService.class);
    }

    public synchronized ApiService getApiService() {
        return apiService;
    }
}
