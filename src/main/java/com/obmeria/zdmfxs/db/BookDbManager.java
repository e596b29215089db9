/*
 * Keeps the shelf in one SQLite database of three tables: coll_book with one row per book; chapter
 * with one row per chapter, holding the book id, the chapter's place in the list and, once cached,
 * its text; and download_task with one row per book. saveCollBook writes a book and, when one is
 * given, its whole chapter list in one transaction. saveChapterContent fills in chapter text row
 * by row later, and getChapters reads the list back in saved order. One shared instance, opened on
 * the application context, serves every caller.
 */
package com.obmeria.zdmfxs.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obmeria.zdmfxs.MyApplication;
import com.obmeria.zdmfxs.model.bean.BookChapterBean;
import com.obmeria.zdmfxs.model.bean.CollBookBean;
import com.obmeria.zdmfxs.model.bean.DownloadTaskBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The shelf: its books, their chapter lists with each chapter's cached text, and the whole-book
 * cache tasks.
 */
public class BookDbManager extends SQLiteOpenHelper {
    /**
     * The single instance; the synchronized getInstance keeps two threads from opening two helpers
     * on the same file.
     */
    private static BookDbManager instance;

    private BookDbManager(Context context) {
        super(context, "books.db", null, 1);
    }

    public static synchronized BookDbManager getInstance() {
        if (instance == null) {
            // Needs MyApplication.onCreate to have run, since the application context comes from
            // there; the helper holds that context, not a screen's.
            instance = new BookDbManager(MyApplication.getInstance());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE coll_book (id TEXT PRIMARY KEY, cid TEXT, title TEXT, introduction TEXT,"
                + " author TEXT, image TEXT, local_image TEXT, full INTEGER, last_chapter_sort INTEGER,"
                + " last_chapter_name TEXT, flag TEXT, status INTEGER, chapter_total INTEGER, reading INTEGER,"
                + " word_len INTEGER, update_time TEXT, is_update INTEGER, last_read TEXT)");
        // Chapter ids are the primary key across all books, so two books must never share one,
        // because an insert with the same id replaces the other book's row. content stays NULL
        // until saveChapterContent fills it.
        db.execSQL("CREATE TABLE chapter (id TEXT PRIMARY KEY, book_id TEXT, position INTEGER, title TEXT,"
                + " sort INTEGER, content TEXT)");
        // Keyed by book, so each book has at most one task, which saveDownloadTask overwrites.
        db.execSQL("CREATE TABLE download_task (book_id TEXT PRIMARY KEY, last_chapter INTEGER, status INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public CollBookBean getCollBook(String id) {
        List<CollBookBean> books = queryBooks("id = ?", new String[]{id});
        return books.isEmpty() ? null : books.get(0);
    }

    public List<CollBookBean> getCollBooks() {
        return queryBooks(null, null);
    }

    private List<CollBookBean> queryBooks(String selection, String[] args) {
        List<CollBookBean> books = new ArrayList<>();
        // Ordering by rowid gives the order in which books were first inserted; saveCollBook
        // updates an existing row in place, so re-saving a book keeps its place.
        Cursor c = getReadableDatabase().query("coll_book", null, selection, args, null, null, "rowid");
        try {
            while (c.moveToNext()) {
                CollBookBean book = new CollBookBean();
                book.setId(c.getString(c.getColumnIndexOrThrow("id")));
                book.setCid(c.getString(c.getColumnIndexOrThrow("cid")));
                book.setTitle(c.getString(c.getColumnIndexOrThrow("title")));
                book.setIntroduction(c.getString(c.getColumnIndexOrThrow("introduction")));
                book.setAuthor(c.getString(c.getColumnIndexOrThrow("author")));
                book.setImage(c.getString(c.getColumnIndexOrThrow("image")));
                book.setLocal_image(c.getString(c.getColumnIndexOrThrow("local_image")));
                book.setFull(c.getInt(c.getColumnIndexOrThrow("full")));
                book.setLast_chapter_sort(c.getInt(c.getColumnIndexOrThrow("last_chapter_sort")));
                book.setLast_chapter_name(c.getString(c.getColumnIndexOrThrow("last_chapter_name")));
                book.setFlag(c.getString(c.getColumnIndexOrThrow("flag")));
                book.setStatus(c.getInt(c.getColumnIndexOrThrow("status")));
                book.setChapter_total(c.getInt(c.getColumnIndexOrThrow("chapter_total")));
                book.setReading(c.getInt(c.getColumnIndexOrThrow("reading")));
                book.setWord_len(c.getInt(c.getColumnIndexOrThrow("word_len")));
                book.setUpdate_time(c.getString(c.getColumnIndexOrThrow("update_time")));
                // is_update is stored as 1 or 0. isLocal has no column, so every book read back
                // has it false, and its chapter list stays null; getChapters reads that
                // separately.
                book.setIsUpdate(c.getInt(c.getColumnIndexOrThrow("is_update")) == 1);
                book.setLastRead(c.getString(c.getColumnIndexOrThrow("last_read")));
                books.add(book);
            }
        } finally {
            c.close();
        }
        return books;
    }

    /**
     * Stores the book; its chapter list, when it has one, replaces the stored one.
     */
    public void saveCollBook(CollBookBean book) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("id", book.getId());
            values.put("cid", book.getCid());
            values.put("title", book.getTitle());
            values.put("introduction", book.getIntroduction());
            values.put("author", book.getAuthor());
            values.put("image", book.getImage());
            values.put("local_image", book.getLocal_image());
            values.put("full", book.getFull());
            values.put("last_chapter_sort", book.getLast_chapter_sort());
            values.put("last_chapter_name", book.getLast_chapter_name());
            values.put("flag", book.getFlag());
            values.put("status", book.getStatus());
            values.put("chapter_total", book.getChapter_total());
            values.put("reading", book.getReading());
            values.put("word_len", book.getWord_len());
            values.put("update_time", book.getUpdate_time());
            values.put("is_update", book.getIsUpdate() ? 1 : 0);
            values.put("last_read", book.getLastRead());
            // update returns the number of rows changed; 0 means the book is new and is inserted.
            // Updating rather than replacing keeps the row's rowid, and with it the book's place
            // in queryBooks.
            if (db.update("coll_book", values, "id = ?", new String[]{book.getId()}) == 0) {
                db.insert("coll_book", null, values);
            }
            // A null list leaves the stored chapters as they are, while an empty list deletes them
            // all. The cached text lives in the chapter rows, so replacing the list also drops
            // every cached chapter of the book: re-saving a 100-chapter book with 3 texts cached
            // leaves 100 rows with no text.
            if (book.getBookChapters() != null) {
                db.delete("chapter", "book_id = ?", new String[]{book.getId()});
                List<BookChapterBean> chapters = book.getBookChapters();
                for (int i = 0; i < chapters.size(); i++) {
                    ContentValues chapter = new ContentValues();
                    chapter.put("id", chapters.get(i).getId());
                    chapter.put("book_id", book.getId());
                    // position is the list index, which getChapters sorts by. A chapter id
                    // repeated in the list keeps only its last entry, because the replace removes
                    // the earlier row.
                    chapter.put("position", i);
                    chapter.put("title", chapters.get(i).getTitle());
                    chapter.put("sort", chapters.get(i).getSort());
                    db.insertWithOnConflict("chapter", null, chapter, SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
            // Without this mark endTransaction rolls everything back, so an exception part way
            // leaves the book and its old chapters unchanged.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Each book gets its own transaction, so a failure part way keeps the books saved before it.
     */
    public void saveCollBooks(List<CollBookBean> books) {
        for (CollBookBean book : books) {
            saveCollBook(book);
        }
    }

    /**
     * Removes the book with its chapters, their cached text and its cache task.
     */
    public void deleteCollBook(CollBookBean book) {
        SQLiteDatabase db = getWritableDatabase();
        String[] args = {book.getId()};
        // Each delete matches by book id and removes nothing when there is no row, so a book
        // without chapters or a task is handled the same way.
        db.delete("coll_book", "id = ?", args);
        db.delete("chapter", "book_id = ?", args);
        db.delete("download_task", "book_id = ?", args);
    }

    public List<BookChapterBean> getChapters(String bookId) {
        List<BookChapterBean> chapters = new ArrayList<>();
        // Reads only id, title and sort, not content, so cached texts are not loaded; an unknown
        // book id gives an empty list.
        Cursor c = getReadableDatabase().query("chapter", new String[]{"id", "title", "sort"}, "book_id = ?",
                new String[]{bookId}, null, null, "position");
        try {
            while (c.moveToNext()) {
                BookChapterBean chapter = new BookChapterBean();
                chapter.setId(c.getString(0));
                chapter.setTitle(c.getString(1));
                chapter.setSort(c.getInt(2));
                chapters.add(chapter);
            }
        } finally {
            c.close();
        }
        return chapters;
    }

    /** The chapter's cached text, or null when it is not cached. */
    public String getChapterContent(String chapterId) {
        Cursor c = getReadableDatabase().query("chapter", new String[]{"content"}, "id = ?",
                new String[]{chapterId}, null, null, null);
        try {
            // Null both when no chapter has this id and when its content column is still NULL.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    public void saveChapterContent(String chapterId, String content) {
        ContentValues values = new ContentValues();
        values.put("content", content);
        // Only updates: when the chapter row does not exist yet, for example before saveCollBook
        // has stored the list, the text is dropped without error.
        getWritableDatabase().update("chapter", values, "id = ?", new String[]{chapterId});
    }

    public DownloadTaskBean getDownloadTask(String bookId) {
        Cursor c = getReadableDatabase().query("download_task", new String[]{"last_chapter", "status"},
                "book_id = ?", new String[]{bookId}, null, null, null);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            // The chapter list is not stored, so the returned task has bookChapters null.
            DownloadTaskBean task = new DownloadTaskBean();
            task.setBookId(bookId);
            task.setLastChapter(c.getInt(0));
            task.setStatus(c.getInt(1));
            return task;
        } finally {
            c.close();
        }
    }

    public void saveDownloadTask(DownloadTaskBean task) {
        ContentValues values = new ContentValues();
        values.put("book_id", task.getBookId());
        values.put("last_chapter", task.getLastChapter());
        values.put("status", task.getStatus());
        // Replaces on the book_id key, so a second save for the same book overwrites its
        // lastChapter and status.
        getWritableDatabase().insertWithOnConflict("download_task", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
