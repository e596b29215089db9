/*
 * Checks both book detail screens against the test server. It covers the fields of a loaded book,
 * shelving it into BookDbManager with its chapters, the share permission request, failures while
 * shelving, shelving from the reader's back dialog, and an error page that reloads. text,
 * waitText, waitLoaded and detail are also used by ChapterTest and DownloadTest to open a book and
 * wait for its page.
 */
package com.obmeria.zdmfxs.ui;

import android.Manifest;
import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.obmeria.zdmfxs.AppTest;
import com.obmeria.zdmfxs.MyApplication;
import com.obmeria.zdmfxs.R;
import com.obmeria.zdmfxs.db.BookDbManager;
import com.obmeria.zdmfxs.model.bean.BookChapterBean;
import com.obmeria.zdmfxs.ui.activity.BookDetailActivity;
import com.obmeria.zdmfxs.ui.activity.BookDetailActivity2;
import com.obmeria.zdmfxs.widgets.RefreshLayout;

import bookserver.BookServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The two book detail pages. */
public class DetailTest extends AppTest {

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Polls until the view shows exactly the expected text, so a page that is still loading or
     * showing old text keeps the wait going.
     */
    static void waitText(final Activity a, final int id, final String expected) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return expected.equals(text(a, id));
            }
        });
    }

    /** Waits until the page has all its answers: the book and its one same-author book. */
    static void waitLoaded(Activity detail, String title) throws Exception {
        waitText(detail, R.id.tv_book, title);
        final GridView others = detail.findViewById(R.id.gv_other);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Exactly one same-author book is expected, and its arrival is taken as the page's
                // last answer.
                return others.getAdapter().getCount() == 1;
            }
        });
    }

    static Intent detail(String bookId) {
        return new Intent().putExtra("bookId", bookId);
    }

    @Test
    public void detailShowsBookAddsItToShelfAndShares() throws Exception {
        BookDetailActivity2 detail = launch(BookDetailActivity2.class, detail("1"));
        // The other fields are read without waiting, so they are expected to be filled by the time
        // the category shows.
        waitText(detail, R.id.tv_category, "玄幻");
        assertEquals("星河剑主", text(detail, R.id.tv_book));
        assertEquals("青山客", text(detail, R.id.tv_author));
        assertEquals("连载", text(detail, R.id.tv_status));
        assertEquals("第三章 血月来客", text(detail, R.id.tv_last_chapter_name));
        assertEquals("外门少年林辰灵根被封，一柄旧木剑中藏着上古剑诀，从此踏上逆天修行之路。", text(detail, R.id.tv_intro));
        // Null before the click shows the book was not already stored.
        assertNull(BookDbManager.getInstance().getCollBook("1"));

        detail.findViewById(R.id.tv_add_bookshelf).performClick();
        waitText(detail, R.id.tv_add_bookshelf, "已在书架");
        assertEquals("加入书架成功", ShadowToast.getTextOfLatestToast());
        assertEquals("星河剑主", BookDbManager.getInstance().getCollBook("1").getTitle());
        List<BookChapterBean> chapters = BookDbManager.getInstance().getChapters("1");
        assertEquals(3, chapters.size());
        // Chapter ids join the book id and the chapter number, so the third chapter of book 1 is
        // 1_3.
        assertEquals("1_3", chapters.get(2).getId());
        assertEquals("第三章 血月来客", chapters.get(2).getTitle());

        detail.findViewById(R.id.iv_share).performClick();
        // The first share tap only asks for storage permission; after it is granted, the second
        // tap gets past that check and ends with the toast asserted below.
        assertNotNull(shadowOf(detail).getLastRequestedPermission());
        shadowOf(MyApplication.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        detail.findViewById(R.id.iv_share).performClick();
        assertEquals("取消分享", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedChapterListWhileShelvingClosesTheDialogAndTells() throws Exception {
        // failToShelve restarts the server on the same port at its end, so the second screen can
        // load.
        failToShelve(launch(BookDetailActivity.class, detail("1")));
        failToShelve(launch(BookDetailActivity2.class, detail("1")));
    }

    private void failToShelve(Activity detail) throws Exception {
        // Waiting for every answer first leaves the shelving request as the only one that can
        // fail.
        waitLoaded(detail, "星河剑主");
        int port = server.getPort();
        server.stop();
        int toasts = ShadowToast.shownToastCount();
        detail.findViewById(R.id.tv_add_bookshelf).performClick();
        final Dialog loading = ShadowDialog.getLatestDialog();
        // The loading dialog is up right after the click, before any answer.
        assertTrue(loading.isShowing());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !loading.isShowing();
            }
        });
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        // The button keeps its not-shelved text after the failure.
        assertEquals("加入书架", text(detail, R.id.tv_add_bookshelf));
        server = BookServer.start(port);
    }

    @Test
    public void bookShelvedFromTheReaderCachesAllItsChapters() throws Exception {
        cacheAfterReaderShelves(launch(BookDetailActivity.class, detail("4")), "4", "长街灯火");
        cacheAfterReaderShelves(launch(BookDetailActivity2.class, detail("5")), "5", "大明风起时");
    }

    private static void cacheAfterReaderShelves(Activity detail, String bookId, String title) throws Exception {
        waitText(detail, R.id.tv_book, title);
        detail.findViewById(R.id.tv_read).performClick();
        final Activity reader = followStarted(detail);
        // Backing out of the reader shows a dialog whose positive button shelves the book and
        // finishes the reader.
        reader.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reader.isFinishing();
            }
        });
        // The two screens were launched separately, so the reader's result is passed to the detail
        // page by hand.
        shadowOf(detail).receiveResult(reader.getIntent(), shadowOf(reader).getResultCode(), shadowOf(reader).getResultIntent());
        assertEquals("已在书架", text(detail, R.id.tv_add_bookshelf));
        detail.findViewById(R.id.tv_cache_all).performClick();
        waitText(detail, R.id.tv_cache_all, "缓存完成");
        // Content for the last of the three chapters shows that the whole book was cached.
        assertNotNull(BookDbManager.getInstance().getChapterContent(bookId + "_3"));
    }

    @Test
    public void serverErrorShowsErrorAndReloadShowsBookWithSameAuthorBooks() throws Exception {
        int port = server.getPort();
        // Stopping the server before launch makes the first load fail and show the error view.
        server.stop();
        final BookDetailActivity detail = launch(BookDetailActivity.class, detail("3"));
        final RefreshLayout page = detail.findViewById(R.id.refreshLayout);
        // Child 0 of the refresh layout is treated as the content and child 3 as the error view.
        final View error = page.getChildAt(3);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return error.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, page.getChildAt(0).getVisibility());
        detail.findViewById(R.id.tv_add_bookshelf).performClick(); // not loaded: nothing happens

        server = BookServer.start(port);
        error.performClick();
        waitText(detail, R.id.tv_book, "都市逍遥医仙");
        assertEquals(View.VISIBLE, page.getChildAt(0).getVisibility());
        assertEquals(View.GONE, error.getVisibility());

        final GridView others = detail.findViewById(R.id.gv_other);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return others.getAdapter().getCount() > 0;
            }
        });
        assertEquals(1, others.getAdapter().getCount());
        // The same-author book opens in BookDetailActivity2, not in the screen that listed it.
        others.performItemClick(null, 0, 0);
        Activity other = followStarted(detail);
        assertEquals(BookDetailActivity2.class, other.getClass());
        waitText(other, R.id.tv_book, "星河剑主");
    }
}
