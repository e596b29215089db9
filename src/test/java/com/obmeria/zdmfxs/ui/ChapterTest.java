/*
 * Opens the chapter catalog from BookDetailActivity2 and checks it against the test server. A
 * failed catalog request closes the progress dialog and shows one toast. A book not on the shelf
 * gets its chapters from the server, while a shelved book gets them from the database even with
 * the server stopped. The sort button reverses the list and swaps its icon, and picking a chapter
 * returns its position in the original order to the detail page, which starts ReadActivity with
 * it.
 */
package com.obmeria.zdmfxs.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import com.obmeria.zdmfxs.AppTest;
import com.obmeria.zdmfxs.R;
import com.obmeria.zdmfxs.model.bean.BookChapterBean;
import com.obmeria.zdmfxs.ui.activity.BookDetailActivity2;
import com.obmeria.zdmfxs.ui.activity.ReadActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The catalog, from the server and then from the shelf, reversed, opening the reader. */
public class ChapterTest extends AppTest {

    /**
     * Waits until the adapter holds three chapters, the number book 2 has here.
     */
    private static ListView openCatalog(Activity detail) throws Exception {
        detail.findViewById(R.id.layout_catalog).performClick();
        final ListView list = followStarted(detail).findViewById(R.id.listView);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 3;
            }
        });
        return list;
    }

    private static String title(ListView list, int position) {
        return ((BookChapterBean) list.getAdapter().getItem(position)).getTitle();
    }

    @Test
    public void failedCatalogRequestClosesTheDialogAndTells() throws Exception {
        BookDetailActivity2 detail = launch(BookDetailActivity2.class, DetailTest.detail("1"));
        // Waiting for every answer of the page first leaves the catalog request as the only one
        // that can fail.
        DetailTest.waitLoaded(detail, "星河剑主");
        server.stop();
        int toasts = ShadowToast.shownToastCount();
        detail.findViewById(R.id.layout_catalog).performClick();
        followStarted(detail);
        // The latest dialog is the progress dialog the catalog screen shows while it loads.
        final Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !progress.isShowing();
            }
        });
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    @Test
    public void catalogListsReversesAndOpensReaderAtChosenChapter() throws Exception {
        BookDetailActivity2 detail = launch(BookDetailActivity2.class, DetailTest.detail("2"));
        DetailTest.waitText(detail, R.id.tv_book, "九天炼魂诀");
        // Not on the shelf: the catalog comes from the server.
        assertEquals("第二章 擂台一剑", title(openCatalog(detail), 1));

        detail.findViewById(R.id.tv_add_bookshelf).performClick();
        DetailTest.waitText(detail, R.id.tv_add_bookshelf, "已在书架");
        server.stop(); // on the shelf: the catalog comes from the database
        // This succeeds with the server down, which shows that the chapters now come from the
        // database.
        ListView list = openCatalog(detail);
        Activity catalog = (Activity) list.getContext();
        assertEquals("第一章 测灵之日", title(list, 0));
        ImageView sort = catalog.findViewById(R.id.iv_sort);
        sort.performClick();
        assertEquals("第三章 残玉之谜", title(list, 0));
        assertEquals(R.drawable.ico_mulu_shang, shadowOf(sort.getDrawable()).getCreatedFromResId());
        sort.performClick();
        assertEquals("第一章 测灵之日", title(list, 0));
        assertEquals(R.drawable.ico_mulu_xia, shadowOf(sort.getDrawable()).getCreatedFromResId());
        // Each tap flips the order and the arrow icon; this third tap leaves the list reversed for
        // the click below.
        sort.performClick();

        list.performItemClick(null, 0, 0); // 第三章 of the reversed list
        assertTrue(catalog.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(catalog).getResultCode());
        Intent result = shadowOf(catalog).getResultIntent();
        // Row 0 of the reversed three-row list is index 3 - 1 - 0 = 2 in the original order.
        assertEquals(2, result.getIntExtra("position", -1));
        // Hands the catalog's result back to the detail page, which then starts ReadActivity at
        // that position.
        shadowOf(detail).receiveResult(catalog.getIntent(), Activity.RESULT_OK, result);
        Intent read = shadowOf(detail).getNextStartedActivity();
        assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
        assertEquals(2, read.getIntExtra("position", -1));
    }
}
