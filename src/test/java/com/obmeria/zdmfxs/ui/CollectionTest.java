/*
 * Checks the collection tab, where a menu list of groups sits beside a PinnedListAdapter list.
 * Tapping a menu row scrolls the list to that group's header, and scrolling the list moves the
 * menu's highlight to the group shown at the top.
 */
package com.obmeria.zdmfxs.ui;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.obmeria.zdmfxs.AppTest;
import com.obmeria.zdmfxs.R;
import com.obmeria.zdmfxs.ui.activity.MainActivity;
import com.obmeria.zdmfxs.widgets.pinnedlistview.PinnedListAdapter;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The collection tab's sections beside a menu. */
public class CollectionTest extends AppTest {

    @Test
    public void menuJumpsToItsSectionAndFollowsTheScroll() throws Exception {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // a finger, not a keypad
        MainActivity main = launch(MainActivity.class, null);
        View page = StoreTest.openTab(main, R.id.iv_shuji);
        ListView menu = page.findViewById(R.id.lv_menu);
        ListView books = page.findViewById(R.id.lv_main);
        StoreTest.waitShown(books);
        // Groups 25-32 hold 5, 6, 7, 8, 2, 3, 4 and 5 books, each under a header row.
        assertEquals(8, menu.getCount());
        // 5 + 6 + 7 + 8 + 2 + 3 + 4 + 5 = 40 books, plus 8 header rows, gives 48.
        assertEquals(48, books.getCount());
        assertEquals("0", highlighted(menu));

        menu.performItemClick(menu.getChildAt(1), 1, 1);
        StoreTest.idle();
        // Group 1's header follows group 0's header and its five books, so it sits at flat
        // position 6.
        assertEquals(6, books.getFirstVisiblePosition());
        assertEquals("武侠至尊", ((TextView) books.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("1", highlighted(menu));
        // Child 1 is the first book of group 1, the row after its header.
        books.getChildAt(1).performClick();
        assertEquals("2", StoreTest.openedBookId(main));

        books.scrollListBy(-books.getHeight() / 2);
        StoreTest.idle();
        assertEquals(0, ((PinnedListAdapter) books.getAdapter())
                .getSectionForPosition(books.getFirstVisiblePosition()));
        assertEquals("0", highlighted(menu));
    }

    /** The menu rows on screen that show the highlight indicator. */
    private static String highlighted(ListView menu) {
        String rows = "";
        for (int i = 0; i < menu.getChildCount(); i++) {
            rows += menu.getChildAt(i).findViewById(R.id.indicator).getVisibility() == View.VISIBLE ? i : "";
        }
        return rows;
    }
}
