/*
 * Drives the category tab of MainActivity and BookListActivity against the test server. Switching
 * between two channel tabs refills the grid, picking a category opens its book list, scrolling to
 * the end loads a second page, and pulling down at the top reloads the first page. Other tests
 * stop the server partway through to check that failed loads show a toast and can be retried, and
 * that a failed channel switch empties the grid. names, pull and waitCount all poll with
 * AppTest.waitFor, because every load answers asynchronously.
 */
package com.obmeria.zdmfxs.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obmeria.zdmfxs.AppTest;
import com.obmeria.zdmfxs.R;
import com.obmeria.zdmfxs.model.bean.BookBean;
import com.obmeria.zdmfxs.model.bean.CategoryBean;
import com.obmeria.zdmfxs.ui.activity.BookListActivity;
import com.obmeria.zdmfxs.ui.activity.MainActivity;

import bookserver.BookServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/** The category page and a category's book list. */
public class CategoryTest extends AppTest {

    @Test
    public void channelTabLoadsCategoriesAndCategoryPagesItsBooks() throws Exception {
        MainActivity main = launch(MainActivity.class, null);
        View page = StoreTest.openTab(main, R.id.iv_fenlei);
        final AdapterView<?> grid = page.findViewById(R.id.gridView);
        // names waits for the expected first category, so the grid is not read while it still
        // holds the previous tab's items.
        assertEquals("玄幻 都市 历史 ", names(grid, "玄幻"));
        StoreTest.tap(page.findViewById(R.id.layout_tab_nv));
        assertEquals("古言 现言 仙侠 ", names(grid, "古言"));
        StoreTest.tap(page.findViewById(R.id.layout_tab_nan));
        assertEquals("玄幻 都市 历史 ", names(grid, "玄幻"));
        // Position 0 is the first category; followStarted then opens the BookListActivity that
        // this click started.
        grid.performItemClick(null, 0, 0);

        Activity list = followStarted(main);
        assertEquals("玄幻", ((TextView) list.findViewById(R.id.tv_title)).getText().toString());
        final ListView books = list.findViewById(R.id.listView);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return books.getCount() > 0;
            }
        });
        assertEquals(10, books.getCount());
        // Scrolling to the end loads page 2: category 1's eleventh book.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The scroll sits inside the condition, so it is repeated on every poll until a
                // second page has been appended.
                books.scrollListBy(books.getHeight());
                return books.getCount() > 10;
            }
        });
        assertEquals("天衍神诀", ((BookBean) books.getItemAtPosition(10)).getTitle());
        books.performItemClick(null, 10, 10);
        assertEquals("21", StoreTest.openedBookId(list));

        // Back at the top, pulling down refreshes: page 1 replaces both pages.
        pull(books);
        waitCount(books, 10);
    }

    @Test
    public void failedLoadMoreAndRefreshCanBeRetried() throws Exception {
        // The port is kept so that the restarted server answers at the URL the settings already
        // hold.
        int port = server.getPort();
        Activity list = launch(BookListActivity.class, new Intent().putExtra("title", "玄幻").putExtra("cid", "1"));
        final ListView books = list.findViewById(R.id.listView);
        waitCount(books, 10);
        server.stop();
        // Only toasts shown after this point count toward the failures.
        final int toasts = ShadowToast.shownToastCount();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                books.scrollListBy(books.getHeight()); // to the end: page 2 fails
                return ShadowToast.shownToastCount() > toasts;
            }
        });
        server = BookServer.start(port);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Scrolling back up and then down again brings the list to its end anew, which is
                // what asks for page 2 once more.
                books.scrollListBy(-books.getHeight());
                books.scrollListBy(books.getHeight());
                return books.getCount() > 10;
            }
        });
        assertEquals("天衍神诀", ((BookBean) books.getItemAtPosition(10)).getTitle());

        server.stop();
        pull(books); // the emptied list lays out while the refresh fails
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // toasts + 1 because the failed page 2 load has already shown one toast.
                return ShadowToast.shownToastCount() > toasts + 1;
            }
        });
        // No rows remain: the failed refresh leaves the list empty instead of restoring the books
        // it held.
        assertEquals(0, books.getChildCount());
        server = BookServer.start(port);
        pull(books);
        waitCount(books, 10);
    }

    @Test
    public void failedChannelLoadLeavesNoStaleCategories() throws Exception {
        MainActivity main = launch(MainActivity.class, null);
        View page = StoreTest.openTab(main, R.id.iv_fenlei);
        final AdapterView<?> grid = page.findViewById(R.id.gridView);
        names(grid, "玄幻");
        assertEquals(3, grid.getChildCount());
        server.stop();
        StoreTest.tap(page.findViewById(R.id.layout_tab_nv));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getChildCount() == 0;
            }
        });
    }

    /**
     * This waits for an exact count, so a refresh that replaces the pages can be told apart from
     * one that appends.
     */
    static void waitCount(final ListView list, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getCount() == count;
            }
        });
    }

    /** Scrolls the list to its top and pulls it down. */
    static void pull(final ListView list) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                list.scrollListBy(-list.getHeight());
                // Scrolls up on each poll until nothing is above, because the pull is meant to
                // start at the top.
                return !list.canScrollVertically(-1);
            }
        });
        // The drag is sent to the list's parent, the view that takes the pull gesture.
        View pull = (View) list.getParent();
        // Each pair is an action and a y coordinate: down at 10, moves to 200 and then 400, and
        // release there, a drag of 390 pixels downward.
        int[][] drag = {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_MOVE, 400},
                {MotionEvent.ACTION_UP, 400}};
        for (int[] event : drag) {
            pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, event[0], 100, event[1], 0));
        }
        StoreTest.idle();
    }

    private static String names(AdapterView<?> view, final String first) throws Exception {
        final Adapter grid = view.getAdapter();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // This reads the adapter rather than child views, so the check does not wait for
                // layout.
                return grid.getCount() > 0 && first.equals(((CategoryBean) grid.getItem(0)).getName());
            }
        });
        String names = "";
        for (int i = 0; i < grid.getCount(); i++) {
            // Each name is followed by a space, giving strings such as 玄幻 都市 历史 with a trailing
            // space.
            names += ((CategoryBean) grid.getItem(i)).getName() + " ";
        }
        return names;
    }
}
