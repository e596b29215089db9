package com.obmeria.zdmfxs.network;

import com.obmeria.zdmfxs.utils.SettingsStore;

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
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();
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

    public synchronized void setBaseUrl(String url) {
        apiService = new Retrofit.Builder()
                .baseUrl(url)
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ApiService.class);
    }

    public synchronized ApiService getApiService() {
        return apiService;
    }
}
