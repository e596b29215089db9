package com.obmeria.zdmfxs.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obmeria.zdmfxs.AppTest;
import com.obmeria.zdmfxs.R;
import com.obmeria.zdmfxs.model.bean.BookBean;
import com.obmeria.zdmfxs.ui.activity.MainActivity;
import com.obmeria.zdmfxs.ui.activity.SearchResultActivity;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 9-10: search and its results. */
public class SearchTest extends AppTest {

    @Test
    public void hotWordsAndKeywordsOpenTheirResults() throws Exception {
        // The hot-words host is another host, and answers only once the search screen is laid out.
        final CountDownLatch laidOut = new CountDownLatch(1);
        HttpServer hotWordsHost = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        hotWordsHost.createContext("/hotwords", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    laidOut.await();
                    byte[] body = new OkHttpClient().newCall(new Request.Builder()
                            .url(server.getUrl() + "hotwords").build()).execute().body().bytes();
                    exchange.sendResponseHeaders(200, body.length);
                    exchange.getResponseBody().write(body);
                } catch (InterruptedException e) {
                    exchange.sendResponseHeaders(500, -1);
                }
                exchange.close();
            }
        });
        hotWordsHost.start();
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("hot_words_url", "http://127.0.0.1:" + hotWordsHost.getAddress().getPort() + "/").commit();
        try {
            searchFromStore(laidOut);
        } finally {
            laidOut.countDown();
            hotWordsHost.stop(0);
        }
    }

    private void searchFromStore(CountDownLatch laidOut) throws Exception {
        MainActivity main = launch(MainActivity.class, null);
        StoreTest.openTab(main, R.id.iv_shucheng).findViewById(R.id.layout_search).performClick();
        Activity search = followStarted(main);
        final AdapterView<?> words = search.findViewById(R.id.gridView);
        assertTrue(words.isLaidOut());
        laidOut.countDown();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return words.getChildCount() == 6;
            }
        });
        assertEquals("锦绣医妃", ((TextView) words.getChildAt(2).findViewById(R.id.tv_name)).getText().toString());
        words.performItemClick(null, 2, 2);
        Intent hot = shadowOf(search).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), hot.getComponent().getClassName());
        assertEquals("锦绣医妃", hot.getStringExtra("key"));
        shadowOf(search).clearNextStartedActivities();

        ((EditText) search.findViewById(R.id.et_search)).setText("  ");
        search.findViewById(R.id.tv_search).performClick();
        assertEquals("请输入搜索内容！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());

        // "剑主" is only in the title 星河剑主.
        ((EditText) search.findViewById(R.id.et_search)).setText("剑主");
        search.findViewById(R.id.tv_search).performClick();
        Activity results = followStarted(search);
        final ListView list = results.findViewById(R.id.listView);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getCount() > 0;
            }
        });
        assertEquals(1, list.getCount());
        assertEquals("星河剑主", ((BookBean) list.getItemAtPosition(0)).getTitle());
        list.performItemClick(null, 0, 0);
        assertEquals("1", StoreTest.openedBookId(results));
    }

    @Test
    public void keywordNothingMatchesShowsNoDataImage() throws Exception {
        Activity results = launch(SearchResultActivity.class,
                new Intent().putExtra("key", "无此书"));
        final ImageView noData = results.findViewById(R.id.iv_no_data);
        StoreTest.waitShown(noData);
        assertEquals(R.drawable.no_data, shadowOf(noData.getDrawable()).getCreatedFromResId());
    }
}
