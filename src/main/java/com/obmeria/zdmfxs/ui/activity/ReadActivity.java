/*
 * The reader screen gets a chapter list from the book, then the database, then the server, and
 * opens one chapter at a time through openChapter, which reads the local cache before asking the
 * server. PageView reports taps in the middle and turns past either end of a chapter. These toggle
 * the menu bars or open the neighbouring chapter, and the loading flag stops a second fetch while
 * one is running. chapterPos changes only when a chapter's text is shown, so a failed fetch leaves
 * the reader where it was. Leaving goes through onBackPressed, which may first put the book on the
 * shelf, and finish, which always sets the result.
 */
package com.obmeria.zdmfxs.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obmeria.zdmfxs.R;
import com.obmeria.zdmfxs.db.BookDbManager;
import com.obmeria.zdmfxs.model.bean.BookChapterBean;
import com.obmeria.zdmfxs.model.bean.CollBookBean;
import com.obmeria.zdmfxs.network.ApiRequests;
import com.obmeria.zdmfxs.network.ResponseCallback;
import com.obmeria.zdmfxs.network.ResponseSubscriber;
import com.obmeria.zdmfxs.ui.dialog.BrightnessDialog;
import com.obmeria.zdmfxs.ui.dialog.ReadSettingDialog;
import com.obmeria.zdmfxs.utils.BrightnessUtils;
import com.obmeria.zdmfxs.utils.ReadConfig;
import com.obmeria.zdmfxs.utils.ToastUtils;
import com.obmeria.zdmfxs.widgets.page.PageView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

/**
 * The reader: opens the "extra_coll_book" book at chapter "position" and shows each chapter's
 * text (the cached copy, else the server's) in a PageView. A tap in the middle of the page shows
 * the menu with the settings and brightness panels. Back on a book not on the shelf offers to add
 * it; the caller gets "isCollected" with RESULT_OK.
 */
public class ReadActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The eye-protection tint over the page; BrightnessDialog colours it.
     */
    public View protectEyeLayout;

    private PageView pageView;
    private LinearLayout topBar;
    private LinearLayout bottomBar;

    /**
     * Taken from the intent. It is handed the chapter list once one is known, so addToShelf can
     * save the book together with its chapters.
     */
    private CollBookBean collBook;
    /**
     * Whether the book is on the shelf. It decides whether fetched text is cached and whether Back
     * asks to add the book, and addToShelf sets it to true.
     */
    private boolean collected;
    /**
     * The list the reader pages through. The same list object is passed to collBook, and
     * loadChapters refills it in place.
     */
    private List<BookChapterBean> chapters = new ArrayList<>();
    /** The chapter shown, or the one to open first until it is shown. */
    private int chapterPos;
    /** True while a chapter's text is being fetched; page turns past the chapter wait for it. */
    private boolean loading;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read);

        // The book extra is required, because the title and every chapter lookup below dereference
        // it.
        collBook = getIntent().getParcelableExtra("extra_coll_book");
        collected = getIntent().getBooleanExtra("extra_is_collected", false);
        // Defaults to 0, the first chapter. A position at or past the list's size opens nothing,
        // as openFirstChapter checks.
        chapterPos = getIntent().getIntExtra("position", 0);

        pageView = (PageView) findViewById(R.id.pageView);
        protectEyeLayout = findViewById(R.id.protectEyeLayout);
        topBar = (LinearLayout) findViewById(R.id.layout_top);
        bottomBar = (LinearLayout) findViewById(R.id.layout_bottom);
        ImageView backView = (ImageView) findViewById(R.id.iv_back);
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        TextView settingView = (TextView) findViewById(R.id.tv_setting);
        TextView brightnessView = (TextView) findViewById(R.id.tv_brightness);

        titleView.setText(collBook.getTitle());
        backView.setOnClickListener(this);
        settingView.setOnClickListener(this);
        brightnessView.setOnClickListener(this);

        ReadConfig readConfig = ReadConfig.getInstance();
        // With auto brightness the window follows the system setting, scaled to the 0-100 bar.
        // Otherwise it uses the level saved in ReadConfig.
        if (readConfig.isAutoBrightness()) {
            BrightnessUtils.setBrightness(this, BrightnessUtils.getSystemBrightness(this));
        } else {
            BrightnessUtils.setBrightness(this, readConfig.getBrightness());
        }
        if (readConfig.isEyeProtect()) {
            protectEyeLayout.setBackgroundColor(BrightnessDialog.levelToColor(35));
        }

        pageView.setOnPageListener(new PageView.OnPageListener() {
            @Override
            public void onCenterClick() {
                // The two bars are always shown and hidden together, so the bottom bar's
                // visibility stands for the menu's state.
                if (bottomBar.getVisibility() == View.VISIBLE) {
                    hideMenu();
                } else {
                    topBar.setVisibility(View.VISIBLE);
                    bottomBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPrevChapter() {
                // Page turns are ignored while a fetch is running, so a second chapter request is
                // not started on top of the first.
                if (loading) {
                    return;
                }
                if (chapterPos > 0) {
                    // Going back opens the previous chapter at its last page, so reading continues
                    // backwards without a jump.
                    openChapter(chapterPos - 1, true);
                } else {
                    ToastUtils.show("已经是第一章了");
                }
            }

            @Override
            public void onNextChapter() {
                if (loading) {
                    return;
                }
                // For example, with 10 chapters and chapterPos at 9, 10 < 10 fails, and the toast
                // says this is the last chapter.
                if (chapterPos + 1 < chapters.size()) {
                    openChapter(chapterPos + 1, false);
                } else {
                    ToastUtils.show("已经是最后一章了");
                }
            }
        });

        // The book's own chapter list first, then the shelf's, then the server's.
        List<BookChapterBean> bookChapters = collBook.getBookChapters();
        // getChapters has to return a list, possibly empty, and not null, because isEmpty is
        // called on its result next.
        if (bookChapters == null || bookChapters.isEmpty()) {
            bookChapters = BookDbManager.getInstance().getChapters(collBook.getId());
        }
        // Only when the book and the database both have no chapters is the server asked. The first
        // chapter then opens after the list arrives.
        if (bookChapters.isEmpty()) {
            loadChapters(new Runnable() {
                @Override
                public void run() {
                    openFirstChapter();
                }
            });
        } else {
            chapters.addAll(bookChapters);
            // Attaching the list to the book lets addToShelf save the book without fetching the
            // list again.
            collBook.setBookChapters(chapters);
            openFirstChapter();
        }
    }

    private void openFirstChapter() {
        // Guards the index. An empty list or a position out of range leaves the page blank, with
        // no error.
        if (chapterPos < chapters.size()) {
            openChapter(chapterPos, false);
        }
    }

    /**
     * Fetches the chapter list from the server, prefixing each chapter id with the book id, and
     * gives it to the book before running then.
     */
    private void loadChapters(final Runnable then) {
        ApiRequests.loadChapterList(ApiRequests.KEY, collBook.getId(), collBook.getFlag(),
                new ResponseSubscriber(new ResponseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            String data = new JSONObject(response).getString("data");
                            List<BookChapterBean> list = new Gson().fromJson(data,
                                    new TypeToken<List<BookChapterBean>>() {
                                    }.getType());
                            for (BookChapterBean chapter : list) {
                                // Chapter ids become unique across books and match the keys the
                                // cache is read by. For example, book "12" with chapter "3" gives
                                // "12_3".
                                chapter.setId(collBook.getId() + "_" + chapter.getId());
                            }
                            // Clearing first replaces any earlier list instead of appending to it.
                            chapters.clear();
                            chapters.addAll(list);
                            collBook.setBookChapters(chapters);
                            // then runs only after a successful parse. If the reply is malformed
                            // or the request fails, it never runs, so no chapter opens and
                            // addToShelf neither saves nor leaves.
                            then.run();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String message) {
                        ToastUtils.show(message);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // The request is registered through addDisposable, so it is disposed with
                        // the activity.
                        addDisposable(d);
                    }
                }));
    }

    /**
     * Shows the chapter at position, at its last page when going back into it: from the cache
     * when it holds the text, else from the server (cached then if the book is on the shelf).
     */
    private void openChapter(final int position, final boolean lastPage) {
        // position must be in range. Both page callbacks and openFirstChapter check the bounds
        // before calling.
        final BookChapterBean chapter = chapters.get(position);
        String content = BookDbManager.getInstance().getChapterContent(chapter.getId());
        // A cache hit is shown at once, and loading is never set.
        if (content != null) {
            chapterPos = position;
            pageView.showChapter(chapter.getTitle(), content, lastPage);
            return;
        }
        // loading is set before the request and cleared in both the success and the error
        // callback, so page turns are blocked only for the length of the request.
        loading = true;
        ApiRequests.loadChapterContent(ApiRequests.KEY, collBook.getId(), collBook.getFlag(), chapter.getSort(),
                new ResponseSubscriber(new ResponseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // Cleared before parsing, so a malformed reply cannot leave page turns
                        // blocked.
                        loading = false;
                        try {
                            String text = new JSONObject(response).getJSONObject("data").getString("content");
                            // Only books on the shelf keep fetched text. Other books are fetched
                            // again each time a chapter is opened.
                            if (collected) {
                                BookDbManager.getInstance().saveChapterContent(chapter.getId(), text);
                            }
                            // chapterPos moves only once text is available. After an error the
                            // reader stays on its current chapter and position.
                            chapterPos = position;
                            pageView.showChapter(chapter.getTitle(), text, lastPage);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String message) {
                        loading = false;
                        ToastUtils.show(message);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }
                }));
    }

    private void hideMenu() {
        topBar.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_setting:
                // The menu is hidden before a panel opens, so the bars don't stay on screen under
                // the dialog.
                hideMenu();
                new ReadSettingDialog(this, pageView).show();
                break;
            case R.id.tv_brightness:
                hideMenu();
                new BrightnessDialog(this, pageView).show();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // A book already on the shelf leaves without asking.
        if (collected) {
            finish();
            return;
        }
        // Add saves the book and leaves, and the negative button just leaves. Cancelling the
        // dialog in any other way keeps the reader open.
        new AlertDialog.Builder(this)
                .setTitle("加入书架")
                .setMessage("喜欢这本书就加入书架吧")
                .setPositiveButton("加入", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        addToShelf();
                    }
                })
                .setNegativeButton("不了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }

    /**
     * Saves the book with its chapter list, fetching the list first when the book has none, then
     * leaves the reader.
     */
    private void addToShelf() {
        Runnable save = new Runnable() {
            @Override
            public void run() {
                // collected is set before finish, so the result reports true.
                BookDbManager.getInstance().saveCollBook(collBook);
                collected = true;
                ToastUtils.show("加入书架成功");
                finish();
            }
        };
        // A book opened with no chapter list gets one from the server first. If that fetch fails,
        // the book is not saved and the reader stays open.
        if (collBook.getBookChapters() == null || collBook.getBookChapters().isEmpty()) {
            loadChapters(save);
        } else {
            save.run();
        }
    }

    /**
     * Every way out reports whether the book is now on the shelf.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra("isCollected", collected);
        // RESULT_OK is set even when the user declined, so the caller reads isCollected rather
        // than the result code.
        setResult(Activity.RESULT_OK, intent);
        super.finish();
    }
}
