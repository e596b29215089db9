/*
 * Carries one book's cache task to and from BookDbManager, which stores only bookId, lastChapter
 * and status, one row per book. bookChapters is never stored and comes back null from
 * getDownloadTask.
 */
package com.obmeria.zdmfxs.model.bean;

import java.util.List;

/**
 * A whole-book cache task. status: 1 queued, 2 loading, 4 failed (may be restarted), 5 done.
 */
public class DownloadTaskBean {
    private String bookId;
    private List<BookChapterBean> bookChapters;
    private int lastChapter;
    private int status;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public List<BookChapterBean> getBookChapters() {
        return bookChapters;
    }

    public void setBookChapters(List<BookChapterBean> bookChapters) {
        this.bookChapters = bookChapters;
    }

    public int getLastChapter() {
        return lastChapter;
    }

    public void setLastChapter(int lastChapter) {
        this.lastChapter = lastChapter;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
