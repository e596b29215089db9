/*
 * Checks caching a whole book from both detail screens. The cache button shelves the book if
 * needed, shows progress and then completion, and each chapter's content lands in BookDbManager.
 * With the server stopped, the cache ends in the retry label with nothing stored, and a second tap
 * after restarting the server completes it. assertCached checks only the opening words of book 2's
 * three chapters.
 */
package com.obmeria.zdmfxs.ui;

import android.app.Activity;

import com.obmeria.zdmfxs.AppTest;
import com.obmeria.zdmfxs.R;
import com.obmeria.zdmfxs.db.BookDbManager;
import com.obmeria.zdmfxs.ui.activity.BookDetailActivity;
import com.obmeria.zdmfxs.ui.activity.BookDetailActivity2;

import bookserver.BookServer;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Caching a whole book from the detail page, and restarting a failed cache. */
public class DownloadTest extends AppTest {

    private static void assertCached() {
        BookDbManager db = BookDbManager.getInstance();
        assertTrue(db.getChapterContent("2_1").startsWith("天玄宗的晨钟"));
        assertTrue(db.getChapterContent("2_2").startsWith("“太古剑诀"));
        assertTrue(db.getChapterContent("2_3").startsWith("然而麻烦也随之而来"));
    }

    @Test
    public void cacheAllStoresEveryChapterAndSurvivesReopening() throws Exception {
        Activity detail = launch(BookDetailActivity.class, DetailTest.detail("2"));
        DetailTest.waitText(detail, R.id.tv_book, "九天炼魂诀");
        detail.findViewById(R.id.tv_cache_all).performClick(); // shelves the book, then caches
        // The in-progress label is checked first, and by then shelving is already done.
        DetailTest.waitText(detail, R.id.tv_cache_all, "缓存中...");
        assertEquals("已在书架", DetailTest.text(detail, R.id.tv_add_bookshelf));
        DetailTest.waitText(detail, R.id.tv_cache_all, "缓存完成");
        assertCached();

        // A new screen shows completion at once, without any tap.
        Activity again = launch(BookDetailActivity.class, DetailTest.detail("2"));
        assertEquals("缓存完成", DetailTest.text(again, R.id.tv_cache_all));
    }

    @Test
    public void failedCacheShowsRecacheAndSecondTapFinishes() throws Exception {
        Activity detail = launch(BookDetailActivity2.class, DetailTest.detail("2"));
        DetailTest.waitText(detail, R.id.tv_book, "九天炼魂诀");
        detail.findViewById(R.id.tv_add_bookshelf).performClick();
        DetailTest.waitText(detail, R.id.tv_add_bookshelf, "已在书架");
        // The port is kept so that the restarted server answers at the address in the settings.
        int port = server.getPort();
        server.stop();
        detail.findViewById(R.id.tv_cache_all).performClick();
        DetailTest.waitText(detail, R.id.tv_cache_all, "重新缓存");
        // No content for the first chapter is stored after the failure.
        assertNull(BookDbManager.getInstance().getChapterContent("2_1"));

        server = BookServer.start(port);
        detail.findViewById(R.id.tv_cache_all).performClick();
        DetailTest.waitText(detail, R.id.tv_cache_all, "缓存完成");
        assertCached();
    }
}
