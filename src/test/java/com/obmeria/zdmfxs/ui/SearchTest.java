/*
 * Robolectric tests of search: hot words from a separate host, keyword checks and results, a
 * failed refresh of the results with a retry, and the no-data image. hotWordsHost starts a local
 * HttpServer whose handler waits on a latch and then relays the book server's answer for one fixed
 * path. It stores that host's URL under "hot_words_url" so that the app asks it. The latch lets a
 * test check the search screen's layout before any hot words can arrive. Shared helpers in
 * StoreTest and CategoryTest open tabs, wait for list counts and pull to refresh.
 */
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
import com.obmeria.zdmfxs.network.ApiService;
import com.obmeria.zdmfxs.network.RetrofitClient;
import com.obmeria.zdmfxs.ui.activity.MainActivity;
import com.obmeria.zdmfxs.ui.activity.SearchActivity;
import com.obmeria.zdmfxs.ui.activity.SearchResultActivity;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import bookserver.BookServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search and its results. */
public class SearchTest extends AppTest {

    @Test
    public void hotWordsAndKeywordsOpenTheirResults() throws Exception {
        // The hot-words host is another host, and answers only once the search screen is laid out.
        final CountDownLatch laidOut = new CountDownLatch(1);
        // The latch is released in finally as well, so no handler thread is left blocked on await
        // when the host stops.
        HttpServer hotWordsHost = hotWordsHost("hotwords", laidOut);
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
        // The grid is laid out while the host is still holding its answer, so the layout cannot
        // depend on the hot words.
        assertTrue(words.isLaidOut());
        laidOut.countDown();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The relayed answer fills six cells. Cell 2's name is checked, and clicking it
                // must start the results screen with that name as "key".
                return words.getChildCount() == 6;
            }
        });
        assertEquals("锦绣医妃", ((TextView) words.getChildAt(2).findViewById(R.id.tv_name)).getText().toString());
        words.performItemClick(null, 2, 2);
        Intent hot = shadowOf(search).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), hot.getComponent().getClassName());
        assertEquals("锦绣医妃", hot.getStringExtra("key"));
        // Clearing the recorded starts lets the blank-input check below see that nothing new was
        // started.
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
        // Waits for any row and then asserts exactly one, so a keyword matching more than one
        // title would fail here.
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

    /**
     * Starts another host as the hot-words server: once released, it answers with what the book
     * server answers at the given path, status included.
     */
    private HttpServer hotWordsHost(final String path, final CountDownLatch release) throws IOException {
        // Port 0 lets the system choose a free port, which is read back for the stored URL.
        HttpServer host = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        host.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    // Each request waits until the test releases the latch. An interrupted wait is
                    // answered with status 500 and no body.
                    release.await();
                    // The book server's status code and body are passed on unchanged, so an error
                    // path yields that error status.
                    Response answer = new OkHttpClient().newCall(new Request.Builder()
                            .url(server.getUrl() + path).build()).execute();
                    byte[] body = answer.body().bytes();
                    exchange.sendResponseHeaders(answer.code(), body.length);
                    exchange.getResponseBody().write(body);
                } catch (InterruptedException e) {
                    exchange.sendResponseHeaders(500, -1);
                }
                // The exchange is closed on both the relay path and the interrupt path.
                exchange.close();
            }
        });
        host.start();
        // commit() writes synchronously, so the URL is stored before any activity launches and
        // reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("hot_words_url", "http://127.0.0.1:" + host.getAddress().getPort() + "/").commit();
        return host;
    }

    @Test
    public void hotWordsErrorStatusLeavesSearchOnTheBookServer() throws Exception {
        // The hot-words host answers 404, once the search screen is up.
        CountDownLatch started = new CountDownLatch(1);
        // The latch is released only after the search screen is up, so the request goes out before
        // the answer comes back.
        HttpServer hotWordsHost = hotWordsHost("missing", started);
        Activity search = launch(SearchActivity.class, null);
        final ApiService hotWords = RetrofitClient.getInstance().getApiService();
        started.countDown();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A new ApiService instance from RetrofitClient is taken as the sign that the
                // hot-words answer was handled.
                return RetrofitClient.getInstance().getApiService() != hotWords; // the answer arrived
            }
        });
        // Stopping the host before searching means the single result below must come from the book
        // server.
        hotWordsHost.stop(0);
        ((EditText) search.findViewById(R.id.et_search)).setText("剑主");
        search.findViewById(R.id.tv_search).performClick();
        CategoryTest.waitCount((ListView) followStarted(search).findViewById(R.id.listView), 1);
    }

    @Test
    public void failedRefreshEmptiesTheListAndAPullRetries() throws Exception {
        // The port is saved so that the restarted server listens where the app already points.
        int port = server.getPort();
        Activity results = launch(SearchResultActivity.class, new Intent().putExtra("key", "青山客"));
        ListView list = results.findViewById(R.id.listView);
        CategoryTest.waitCount(list, 2);
        server.stop();
        // The toast count before the pull; the first new toast marks the failed refresh.
        final int toasts = ShadowToast.shownToastCount();
        CategoryTest.pull(list); // the emptied list lays out while the refresh fails
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.shownToastCount() > toasts;
            }
        });
        // A failed refresh leaves the list with no rows.
        assertEquals(0, list.getChildCount());
        server = BookServer.start(port);
        CategoryTest.pull(list);
        CategoryTest.waitCount(list, 2);
    }

    @Test
    public void keywordNothingMatchesShowsNoDataImage() throws Exception {
        // A key matching no title must show iv_no_data with the no_data drawable.
        Activity results = launch(SearchResultActivity.class,
                new Intent().putExtra("key", "无此书"));
        final ImageView noData = results.findViewById(R.id.iv_no_data);
        StoreTest.waitShown(noData);
        assertEquals(R.drawable.no_data, shadowOf(noData.getDrawable()).getCreatedFromResId());
    }
}
