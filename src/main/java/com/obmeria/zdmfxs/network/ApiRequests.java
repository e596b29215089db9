/*
 * Wraps the ApiService calls the screens use. Each public load method hands its Observable to
 * request, which turns the body into text on the io scheduler and delivers it on the main thread
 * to a ResponseSubscriber. Category names are cached instead: loadCategories fetches both channels
 * into categoryNames, and loadCategoryName answers from that map or queues its callback until the
 * load ends. The loading flag and the waiting list are shared static state, which the load's
 * answer resets and drains on the main thread.
 */
package com.obmeria.zdmfxs.network;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obmeria.zdmfxs.model.bean.CategoryBean;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import okhttp3.ResponseBody;

/**
 * The server calls the screens make: each is requested on the io scheduler and answered on the
 * main thread.
 */
public class ApiRequests {
    /** The opaque key string every request passes, as the screens pass it. */
    public static final String KEY = "CViddBSsKbANJ0JiA4XnSqZ2vZZGVbXI0spig9YIDXRpVFu0gAuKxA==";

    /** Category id to name, for both channels; null until loadCategories has answered. */
    private static Map<String, String> categoryNames;
    /**
     * True from the start of a load until its answer arrives, so overlapping loadCategories calls
     * start only one fetch.
     */
    private static boolean loadingCategories;
    /**
     * Callbacks that loadCategoryName queued while no names were loaded; each runs once, when the
     * current load succeeds or fails.
     */
    private static final List<Runnable> waitingForCategories = new ArrayList<>();

    public interface CategoryNameCallback {
        void onCategoryName(String categoryName);
    }

    /**
     * Loads the categories of both channels, so that loadCategoryName can answer from them.
     */
    public static void loadCategories() {
        if (loadingCategories) {
            return;
        }
        loadingCategories = true;
        // concat fetches channel 1 and then channel 2, and toList gathers them, so the answer
        // comes once with both lists, or as an error if either request fails.
        Observable.concat(loadChannelCategories(1), loadChannelCategories(2))
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BiConsumer<List<List<CategoryBean>>, Throwable>() {
                    @Override
                    public void accept(List<List<CategoryBean>> channels, Throwable error) {
                        loadingCategories = false;
                        // channels is null exactly when the load failed; categoryNames then keeps
                        // its previous value, which is null if nothing has ever loaded.
                        if (channels != null) {
                            Map<String, String> names = new HashMap<>();
                            for (List<CategoryBean> channel : channels) {
                                for (CategoryBean category : channel) {
                                    // Both channels fill one map, so an id present in both keeps
                                    // the name from channel 2.
                                    names.put(category.getId(), category.getName());
                                }
                            }
                            categoryNames = names;
                        }
                        // Callers waiting on a failed load get no name.
                        for (Runnable waiting : waitingForCategories) {
                            waiting.run();
                        }
                        waitingForCategories.clear();
                    }
                });
    }

    private static Observable<List<CategoryBean>> loadChannelCategories(int channel) {
        return RetrofitClient.getInstance().getApiService().getChannel(KEY, channel)
                .map(new Function<ResponseBody, List<CategoryBean>>() {
                    @Override
                    public List<CategoryBean> apply(ResponseBody body) throws Exception {
                        // body.string() reads the whole body. A channel whose code is not 0 yields
                        // an empty list rather than an error, so its ids just have no name.
                        JSONObject json = new JSONObject(body.string());
                        List<CategoryBean> categories = new ArrayList<>();
                        if (json.getInt("code") == 0) {
                            categories.addAll(new Gson().<List<CategoryBean>>fromJson(json.getString("data"),
                                    new TypeToken<List<CategoryBean>>() {
                                    }.getType()));
                        }
                        return categories;
                    }
                });
    }

    /**
     * Answers the category's name from the loaded categories, loading them first when they are not
     * loaded yet.
     */
    public static void loadCategoryName(final String cid, final CategoryNameCallback callback) {
        // Once the names are loaded, the answer comes synchronously on the caller's thread; an
        // unknown cid answers null.
        if (categoryNames != null) {
            callback.onCategoryName(categoryNames.get(cid));
            return;
        }
        waitingForCategories.add(new Runnable() {
            @Override
            public void run() {
                // Reads categoryNames when it runs, after the load has set it, so a failed first
                // load answers null.
                callback.onCategoryName(categoryNames == null ? null : categoryNames.get(cid));
            }
        });
        loadCategories();
    }

    public static void loadArticle(String key, String bookId, ResponseSubscriber subscriber) {
        request(RetrofitClient.getInstance().getApiService().getBookInfo(key, bookId), subscriber);
    }

    public static void searchBooks(String key, String keyword, int page, int size, ResponseSubscriber subscriber) {
        request(RetrofitClient.getInstance().getApiService().searchBooks(key, keyword, page, size), subscriber);
    }

    public static void loadChapterList(String key, String bookId, String flag, ResponseSubscriber subscriber) {
        request(RetrofitClient.getInstance().getApiService().getBookChapters(key, bookId, flag), subscriber);
    }

    public static void loadClassifyList(String key, String cid, int type, int order, int page, int size,
                                        ResponseSubscriber subscriber) {
        request(RetrofitClient.getInstance().getApiService().getClassifyList(key, cid, type, order, page, size), subscriber);
    }

    public static void loadChannel(String key, int channel, ResponseSubscriber subscriber) {
        request(RetrofitClient.getInstance().getApiService().getChannel(key, channel), subscriber);
    }

    public static void loadChapterContent(String key, String bookId, String flag, int sort, ResponseSubscriber subscriber) {
        request(RetrofitClient.getInstance().getApiService().getChapterContent(key, bookId, flag, sort), subscriber);
    }

    private static void request(Observable<ResponseBody> call, ResponseSubscriber subscriber) {
        // The body is read into a String on the io scheduler, so ResponseSubscriber parses text on
        // the main thread without touching the network.
        call.map(new Function<ResponseBody, String>() {
            @Override
            public String apply(ResponseBody body) throws Exception {
                return body.string();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }
}
