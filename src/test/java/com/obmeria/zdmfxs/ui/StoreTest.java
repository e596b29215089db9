/*
 * Robolectric tests of the book store screen in MainActivity, opened by tapping iv_shucheng, which
 * holds four inner tabs. For each tab they check what its six sections show and that tapping an
 * item starts BookDetailActivity with that book's id. They also check that a tab's recreated view
 * shows each book once, and that a failed load shows an error which, once tapped after the server
 * is back, loads the books. page() reaches the tab views through the fragment managers: the store
 * fragment is at index 1 of the activity's fragments, and tab t is child fragment t. The helpers
 * tap() and idle() run the main looper's queued work after each click.
 */
package com.obmeria.zdmfxs.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.obmeria.zdmfxs.AppTest;
import com.obmeria.zdmfxs.R;
import com.obmeria.zdmfxs.model.bean.BookBean;
import com.obmeria.zdmfxs.ui.activity.BookDetailActivity;
import com.obmeria.zdmfxs.ui.activity.MainActivity;

import bookserver.BookServer;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The book store's four tabs. */
public class StoreTest extends AppTest {
    private static final int[] TABS = {R.id.layout_tab1, R.id.layout_tab2, R.id.layout_tab3, R.id.layout_tab4};
    /**
     * Five grids and one list per tab page; sections() reads them in this order, so each EXPECTED
     * string follows it, e.g. "2:1" is gridView1 and "7:2" is listView6 of the first tab.
     */
    private static final int[] SECTIONS = {R.id.gridView1, R.id.gridView2, R.id.gridView3, R.id.gridView4,
            R.id.gridView5, R.id.listView6};
    /** First book id and book count of each section: id groups 1-6, 7-12, 13-18, 19-24. */
    private static final String[] EXPECTED = {"2:1 2:3 3:4 4:5 5:6 6:7 ", "7:8 8:2 9:3 10:4 11:5 12:6 ",
            "1:7 2:8 3:2 4:3 5:4 6:5 ", "7:6 8:7 9:8 10:2 11:3 12:4 "};

    @Test
    public void tabsShowTheirGroupsAndTapsOpenDetails() throws Exception {
        MainActivity main = launch(MainActivity.class, null);
        tap(main.findViewById(R.id.iv_shucheng));
        for (int t = 0; t < 4; t++) {
            tap(main.findViewById(TABS[t]));
            View page = page(main, t);
            // listView6 is the last section, and the test takes its being shown as the sign that
            // the page's data has arrived.
            waitShown(page.findViewById(R.id.listView6));
            for (int id : SECTIONS) {
                AdapterView<?> grid = page.findViewById(id);
                int last = grid.getCount() - 1;
                // Clicks the last item, passing its position as both position and id with no item
                // view.
                grid.performItemClick(null, last, last);
                // openedBookId removes the next started activity from the shadow's queue, so each
                // click is checked against the activity it started.
                assertEquals(((BookBean) grid.getItemAtPosition(last)).getId(), openedBookId(main));
            }
            // Runs after the clicks, so it also shows that opening a book does not change any
            // section's contents.
            assertEquals(EXPECTED[t], sections(page));
        }
        // The header book shown on the first tab; tapping it must open book "1".
        View header = page(main, 0).findViewById(R.id.layout_book);
        assertEquals("星河剑主", ((TextView) header.findViewById(R.id.tv_book)).getText().toString());
        header.performClick();
        assertEquals("1", openedBookId(main));
    }

    @Test
    public void recreatedTabViewsShowEachBookOnce() throws Exception {
        MainActivity main = launch(MainActivity.class, null);
        tap(main.findViewById(R.id.iv_shucheng));
        for (int t = 0; t < 4; t++) {
            tap(main.findViewById(TABS[t]));
            waitShown(page(main, t).findViewById(R.id.listView6));
            // Paging away and back, as a pager does: the tab's view is destroyed and made again.
            Fragment tab = main.getSupportFragmentManager().getFragments().get(1).getChildFragmentManager().getFragments().get(t);
            tab.getFragmentManager().beginTransaction().detach(tab).commitNow();
            tab.getFragmentManager().beginTransaction().attach(tab).commitNow();
            // Reads tab.getView() again because the view fetched before the detach is gone.
            waitShown(tab.getView().findViewById(R.id.listView6));
            // The same strings as on first load, so a rebuilt view holds each book once and does
            // not add the data a second time.
            assertEquals(EXPECTED[t], sections(tab.getView()));
        }
    }

    /** Each section's first book id and book count. */
    private static String sections(View page) {
        String sections = "";
        for (int id : SECTIONS) {
            AdapterView<?> grid = page.findViewById(id);
            // Builds "id:count " for each section, with a trailing space, matching the format of
            // EXPECTED.
            sections += ((BookBean) grid.getItemAtPosition(0)).getId() + ":" + grid.getCount() + " ";
        }
        return sections;
    }

    @Test
    public void outageShowsErrorAndReloadAfterRestartShowsBooks() throws Exception {
        // Stopped before launch, so the store's first load fails.
        server.stop();
        MainActivity main = launch(MainActivity.class, null);
        tap(main.findViewById(R.id.iv_shucheng));
        final View page = page(main, 0);
        final ArrayList<View> error = new ArrayList<>();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                page.findViewsWithText(error, "加载失败", View.FIND_VIEWS_WITH_TEXT); // finds only shown views
                return !error.isEmpty();
            }
        });
        // Restarts on the same port, so the address the app already uses works again.
        server = BookServer.start(server.getPort());
        // The error view is the retry control; clicking it starts a new load.
        error.get(0).performClick();
        waitShown(page.findViewById(R.id.listView6));
        // gridView2 of the first tab holds three books, as its "2:3" entry in EXPECTED shows.
        assertEquals(3, ((AdapterView<?>) page.findViewById(R.id.gridView2)).getCount());
    }

    private static View page(MainActivity main, int tab) {
        return main.getSupportFragmentManager().getFragments().get(1).getChildFragmentManager().getFragments().get(tab).getView();
    }

    static String openedBookId(Activity from) {
        // Returns null when no activity was started, so the next line then fails.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("bookId");
    }

    /** Taps a main tab for the first time and returns its fragment's view. */
    static View openTab(MainActivity main, int tabId) {
        tap(main.findViewById(tabId));
        List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
        // Takes the most recently added fragment as the one the tap just showed.
        return fragments.get(fragments.size() - 1).getView();
    }

    static void tap(View view) {
        view.performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitShown(final View view) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.isShown();
            }
        });
    }
}
