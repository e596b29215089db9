/*
 * Robolectric tests of the bookshelf grid in MainActivity: recommended books on first run, update
 * marks, a failed chapter list, edit and delete mode, and the empty and offline states. The four
 * permissions are granted before each test, so the splash never stops to request them. start()
 * launches the splash and follows what it starts after 2100 ms. shelve stores a bare CollBookBean
 * and sets "isRecommend", so the app shows the stored shelf. shelf polls the grid until its titles
 * match exactly and in order, and it serves as the wait point in every test.
 */
package com.obmeria.zdmfxs.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmeria.zdmfxs.AppTest;
import com.obmeria.zdmfxs.MyApplication;
import com.obmeria.zdmfxs.R;
import com.obmeria.zdmfxs.db.BookDbManager;
import com.obmeria.zdmfxs.model.bean.BookChapterBean;
import com.obmeria.zdmfxs.model.bean.CollBookBean;
import com.obmeria.zdmfxs.ui.activity.ChooseSexActivity;
import com.obmeria.zdmfxs.ui.activity.MainActivity;
import com.obmeria.zdmfxs.ui.activity.ReadActivity;
import com.obmeria.zdmfxs.ui.activity.SplashActivity;
import com.obmeria.zdmfxs.utils.SettingsStore;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static android.Manifest.permission.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The bookshelf and its editing. */
public class ShelfTest extends AppTest {

    @Before
    public void grant() {
        shadowOf(MyApplication.getInstance()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE,
                ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
    }

    /**
     * Choosing layout_tab_nv shelves six books and sets "isRecommend". The stored ids run from 7
     * to 12, each with flag "a" + id and three chapters. For i = 0: id "7", flag "a7", and a third
     * chapter with id "7_3".
     */
    @Test
    public void firstRunShelvesRecommendedBooksAndRelaunchShowsThemFromDatabase() throws Exception {
        Activity choose = start();
        assertTrue(choose instanceof ChooseSexActivity);
        choose.findViewById(R.id.layout_tab_nv).performClick();
        choose.findViewById(R.id.tv_confirm).performClick();
        String[] titles = {"锦绣医妃", "凤栖梧桐", "你是我的小星光", "晚风知我意", "桃花仙缘", "青丘狐梦"};
        shelf(followStarted(choose), titles);
        assertTrue(SettingsStore.getInstance().getBoolean("isRecommend", false));
        List<CollBookBean> stored = BookDbManager.getInstance().getCollBooks();
        assertEquals(6, stored.size());
        for (int i = 0; i < 6; i++) {
            String id = String.valueOf(7 + i);
            assertEquals(id, stored.get(i).getId());
            assertEquals("a" + id, stored.get(i).getFlag());
            List<BookChapterBean> chapters = BookDbManager.getInstance().getChapters(id);
            assertEquals(3, chapters.size());
            assertEquals(id + "_3", chapters.get(2).getId());
        }

        MyApplication.sex = "35"; // a second recommendation request would bring other books
        // With "isRecommend" now set, the splash goes straight to MainActivity. The same six
        // titles must still show even though sex was changed.
        Activity again = start();
        assertTrue(again instanceof MainActivity);
        shelf(again, titles);
    }

    @Test
    public void changedLastChapterGetsUpdateMarkAndTapOpensReader() throws Exception {
        // Book 7's stored last chapter counts as out of date and book 8's as current, as the
        // update marks below show.
        shelve("7", "第二章 旧案");
        shelve("8", "第三章 一袭披风");
        shelve("99", "x"); // the server knows no such book: it keeps its entry
        Activity main = start();
        // Book 99 stays in the grid with an empty title, because the server has no data to fill
        // it.
        GridView grid = shelf(main, "锦绣医妃", "凤栖梧桐", "");
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.tv_update).getVisibility());
        assertEquals(View.GONE, grid.getChildAt(1).findViewById(R.id.tv_update).getVisibility());
        // The update mark is also saved to the database, not only shown.
        assertTrue(BookDbManager.getInstance().getCollBook("7").getIsUpdate());

        // Tapping the first cell opens a reader whose title is book 7's.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Activity reader = followStarted(main);
        assertTrue(reader instanceof ReadActivity);
        assertEquals("锦绣医妃", ((TextView) reader.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void failedChapterListLeavesOnlyItsOwnBookWithoutChapters() throws Exception {
        // Between the app and the book server: book 8's chapter list answers with an error code.
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // substring(1) drops the leading "/" from the request URI before the path is
                // appended to the server URL.
                String path = exchange.getRequestURI().toString().substring(1);
                // "id=8&" does not match "id=80&" or "id=81&", so only book 8 is affected.
                byte[] body = path.startsWith("book/chapters") && path.contains("id=8&")
                        ? "{\"code\":1,\"msg\":\"章节不存在\"}".getBytes("UTF-8")
                        : new OkHttpClient().newCall(new Request.Builder().url(server.getUrl() + path).build())
                        .execute().body().bytes();
                // The status is always 200; the failure is carried only in the body's code field.
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        proxy.start();
        pointSettingsAt("http://127.0.0.1:" + proxy.getAddress().getPort() + "/");
        try {
            // The same sex value the first test's choice sets, and the same six titles are
            // expected.
            MyApplication.sex = "36";
            shelf(launch(MainActivity.class, null), "锦绣医妃", "凤栖梧桐", "你是我的小星光", "晚风知我意", "桃花仙缘", "青丘狐梦");
            // Only book 8 lacks chapters: book 9 still has its first chapter and book 12 all
            // three.
            assertEquals(0, BookDbManager.getInstance().getChapters("8").size());
            assertEquals("第一章 咖啡事故", BookDbManager.getInstance().getChapters("9").get(0).getTitle());
            assertEquals(3, BookDbManager.getInstance().getChapters("12").size());
        } finally {
            proxy.stop(0);
        }
    }

    @Test
    public void editModeTogglesDeletesChosenBooksAndCancelOrBackLeaves() throws Exception {
        shelve("1", "x");
        shelve("2", "x");
        shelve("3", "x");
        Activity main = start();
        GridView grid = shelf(main, "星河剑主", "九天炼魂诀", "都市逍遥医仙");
        View delete = main.findViewById(R.id.iv_delete);
        // A long press on the first cell starts edit mode with that cell already checked. Tapping
        // a cell toggles its check.
        longPress(grid, delete);
        assertChecked(grid, true, false, false);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertChecked(grid, false, false, false);
        delete.performClick();
        // Delete with nothing checked only shows a toast.
        assertEquals("请选择删除的书籍", ShadowToast.getTextOfLatestToast());

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertChecked(grid, true, false, true);
        delete.performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // The confirm dialog is showing, and the database is unchanged until it is confirmed.
        assertEquals(3, BookDbManager.getInstance().getCollBooks().size());
        ask.findViewById(R.id.tv_confirm).performClick();
        // Confirming removes books 1 and 3, leaves book 2, and ends edit mode.
        shelf(main, "九天炼魂诀");
        assertEquals("2", BookDbManager.getInstance().getCollBooks().get(0).getId());
        assertEquals(1, BookDbManager.getInstance().getCollBooks().size());
        assertEquals(View.GONE, delete.getVisibility());

        longPress(grid, delete);
        // Cancel ends edit mode, and so does back, which is consumed without finishing the
        // activity.
        main.findViewById(R.id.tv_cancle).performClick();
        assertEquals(View.GONE, delete.getVisibility());
        longPress(grid, delete);
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(main.isFinishing());
        assertEquals(View.GONE, delete.getVisibility());
    }

    @Test
    public void emptyShelfShowsNoDataAndOfflineFirstRunShowsNoNet() throws Exception {
        // With "isRecommend" set and an empty database, the shelf shows iv_no_data.
        SettingsStore.getInstance().putBoolean("isRecommend", true);
        Activity main = start();
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_no_data).getVisibility());

        // A first run whose recommendations fail closes the loading dialog and shows no data.
        SettingsStore.getInstance().putBoolean("isRecommend", false);
        // On a first run with the server down, the loading dialog must close and no data be shown.
        server.stop();
        main = launch(MainActivity.class, null);
        final Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !loading.isShowing();
            }
        });
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_no_data).getVisibility());

        // With no active network, iv_no_net shows. Resetting ShadowDialog first makes the null
        // check below apply only to this launch.
        shadowOf((ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        ShadowDialog.reset();
        main = launch(MainActivity.class, null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_no_net).getVisibility());
        assertNull(ShadowDialog.getLatestDialog()); // no loading dialog that nothing would close
    }

    /** Opens the launcher activity and, after its 2 s, the screen it starts. */
    private static Activity start() {
        SplashActivity splash = launch(SplashActivity.class, null);
        // 2100 ms passes the splash delay, so the started activity can be followed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        return followStarted(splash);
    }

    /** Puts a book on the shelf with only its id and last chapter; the update check fills in the rest. */
    private static void shelve(String id, String lastChapter) {
        CollBookBean book = new CollBookBean();
        book.setId(id);
        book.setLast_chapter_name(lastChapter);
        BookDbManager.getInstance().saveCollBook(book);
        // Set on every call, so that start() opens MainActivity with this stored shelf.
        SettingsStore.getInstance().putBoolean("isRecommend", true);
    }

    /** Waits until the shelf's grid shows exactly these titles, in order. */
    private static GridView shelf(Activity main, final String... titles) throws Exception {
        final GridView grid = main.findViewById(R.id.gridView);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The child count must equal the number of titles, so extra or missing cells keep
                // the wait going even when the prefix matches.
                boolean same = grid.getChildCount() == titles.length;
                for (int i = 0; same && i < titles.length; i++) {
                    same = titles[i].equals(((TextView) grid.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
                }
                return same;
            }
        });
        return grid;
    }

    private static void longPress(GridView grid, View delete) {
        // performLongClick returns true only when a listener handled the press. Idling runs the
        // posted work before checking that the delete button is visible.
        assertTrue(grid.getChildAt(0).performLongClick());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, delete.getVisibility());
    }

    private static void assertChecked(GridView grid, boolean... checked) {
        for (int i = 0; i < checked.length; i++) {
            ImageView mark = grid.getChildAt(i).findViewById(R.id.iv_checked);
            // In edit mode every cell's mark is visible: ico_xuanzhong when checked, ico_weixuan
            // when not.
            assertEquals(View.VISIBLE, mark.getVisibility());
            assertEquals(checked[i] ? R.drawable.ico_xuanzhong : R.drawable.ico_weixuan,
                    shadowOf(mark.getDrawable()).getCreatedFromResId());
        }
    }
}
