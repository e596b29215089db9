/*
 * Shows one book's details, fetched by the id passed in the launching intent, and lets the user
 * share it, open its catalog, read it, add it to the bookshelf, or queue the whole book for
 * caching. loadBookDetail fills the views and sets collBook, which is either the stored shelf copy
 * or one converted from the fetched book; it then calls loadOtherBooks to fill the grid with other
 * titles by the same author. Most actions do nothing until collBook is set. The download service
 * is bound in onStart and unbound in onStop, and its listener relabels the cache button while
 * bound. getCacheState maps the stored task status onto the four local states that onStart and the
 * cache button use.
 */
package com.obmeria.zdmfxs.ui.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.obmeria.zdmfxs.R;
import com.obmeria.zdmfxs.utils.SettingsStore;
import com.obmeria.zdmfxs.db.BookDbManager;
import com.obmeria.zdmfxs.network.ApiRequests;
import com.obmeria.zdmfxs.network.ResponseCallback;
import com.obmeria.zdmfxs.network.ResponseSubscriber;
import com.obmeria.zdmfxs.model.bean.BookBean;
import com.obmeria.zdmfxs.model.bean.BookChapterBean;
import com.obmeria.zdmfxs.model.bean.CollBookBean;
import com.obmeria.zdmfxs.model.bean.DownloadTaskBean;
import com.obmeria.zdmfxs.service.DownloadService;
import com.obmeria.zdmfxs.ui.adapter.OtherBookAdapter;
import com.obmeria.zdmfxs.ui.dialog.ToastDialog;
import com.obmeria.zdmfxs.utils.DownloadQueue;
import com.obmeria.zdmfxs.utils.ToastUtils;
import com.obmeria.zdmfxs.widgets.MyGridView;
import com.obmeria.zdmfxs.widgets.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the share, back, catalog, cache, read and shelf views; onClick
 * dispatches on the view id.
 */
public class BookDetailActivity2 extends BaseActivity implements View.OnClickListener {
    /**
     * 未缓存
     */
    private static final int STATUS_NONE = 1;
    /**
     * 正在缓存
     */
    private static final int STATUS_DOWNLOADING = 2;
    /**
     * 需重新缓存
     */
    private static final int STATUS_PAUSED = 3;
    /**
     * 缓存完成
     */
    private static final int STATUS_FINISHED = 4;
    private ImageView backButton;
    private ImageView shareButton;
    private RefreshLayout refreshLayout;
    private ScrollView scrollView;
    private ImageView coverImage;
    private TextView bookNameText;
    private TextView authorText;
    private TextView statusText;
    private TextView categoryText;
    private TextView introText;
    private TextView lastChapterText;
    private LinearLayout catalogLayout;
    private MyGridView otherBooksGrid;
    private TextView cacheAllButton;
    private TextView readButton;
    private TextView addShelfButton;
    private OtherBookAdapter otherBooksAdapter;
    /**
     * Backing list handed to otherBooksAdapter, which is told to redraw after the list changes;
     * the grid click listener also reads it by position.
     */
    private List<BookBean> otherBooks = new ArrayList<>();
    /**
     * Read from the intent's "bookId" extra; it keys the detail request, the shelf and chapter
     * lookups, the download task and the listener's filter.
     */
    private String bookId;
    /**
     * Null until the detail request succeeds; the share, catalog, shelf, cache and read actions
     * check it before using it.
     */
    private CollBookBean collBook;
    private ToastDialog loadingDialog;
    /**
     * True once the book is known to be on the shelf: found in the local store, saved by
     * addToBookshelf, or reported back by the reader.
     */
    private boolean isCollected = false; // 是否收集
    private DownloadService.DownloadBinder downloadBinder;
    /**
     * Loaded from the store in onStart, and replaced by startCache and by service status events;
     * null makes getCacheState return STATUS_NONE.
     */
    private DownloadTaskBean downloadTask;
    private boolean serviceBound = false;
    /**
     * serviceBound is set when bindService binds, whether or not the connection has arrived yet.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            serviceBound = true;
            downloadBinder = (DownloadService.DownloadBinder) service;
            downloadBinder.setDownloadListener(new DownloadService.DownloadListener() {
                @Override
                public void onStatusChanged(DownloadTaskBean bean, int status, String msg) {
                    // Events for any other book are ignored, so only this book's task changes the
                    // button.
                    if (bean.getBookId().equals(bookId)) {
                        downloadTask = bean;
                        // Service status 5 means finished and 4 means re-cache needed, the same
                        // codes getCacheState maps; any other status is shown as in progress.
                        if (5 == status) {
                            cacheAllButton.setText("缓存完成");
                        } else if (4 == status) {
                            cacheAllButton.setText("重新缓存");
                        } else {
                            cacheAllButton.setText("缓存中...");
                        }
                    }
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The binding stays until unbindService; the service reconnects through it.
        }
    };
    /**
     * Requested all together from the share button when write-storage access is missing.
     */
    private String[] permissions;

    {
        permissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.SYSTEM_ALERT_WINDOW,
                Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.WRITE_APN_SETTINGS,
        };

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_detail);
        bookId = getIntent().getStringExtra("bookId");
        loadingDialog = new ToastDialog(this);
        backButton = (ImageView) findViewById(R.id.iv_back);
        shareButton = (ImageView) findViewById(R.id.iv_share);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        coverImage = (ImageView) findViewById(R.id.iv_book);
        bookNameText = (TextView) findViewById(R.id.tv_book);
        authorText = (TextView) findViewById(R.id.tv_author);
        statusText = (TextView) findViewById(R.id.tv_status);
        categoryText = (TextView) findViewById(R.id.tv_category);
        introText = (TextView) findViewById(R.id.tv_intro);
        lastChapterText = (TextView) findViewById(R.id.tv_last_chapter_name);
        catalogLayout = (LinearLayout) findViewById(R.id.layout_catalog);
        otherBooksGrid = (MyGridView) findViewById(R.id.gv_other);
        cacheAllButton = (TextView) findViewById(R.id.tv_cache_all);
        readButton = (TextView) findViewById(R.id.tv_read);
        addShelfButton = (TextView) findViewById(R.id.tv_add_bookshelf);

        otherBooksAdapter = new OtherBookAdapter(this, otherBooks);
        otherBooksGrid.setAdapter(otherBooksAdapter);

        // Opens another screen of this same class for the tapped title, so one detail screen
        // stacks per book opened this way.
        otherBooksGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(BookDetailActivity2.this, BookDetailActivity2.class);
                intent.putExtra("bookId", otherBooks.get(position).getId());
                startActivity(intent);
            }
        });

        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        catalogLayout.setOnClickListener(this);
        cacheAllButton.setOnClickListener(this);
        readButton.setOnClickListener(this);
        addShelfButton.setOnClickListener(this);

        // Reload requests from the refresh layout run the whole detail load again.
        refreshLayout.setOnReloadingListener(new RefreshLayout.OnReloadListener() {
            @Override
            public void onReload() {
                loadBookDetail();
            }
        });

        // The loading state stays until showBookDetail switches to content or a failure switches
        // to the error state.
        refreshLayout.showLoading();
        loadBookDetail();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Intent service = new Intent(this, DownloadService.class);
        // Binds each time the activity becomes visible because onStop unbinds; the return value
        // records whether a bind took place.
        serviceBound = bindService(service, serviceConnection, BIND_AUTO_CREATE);
        // Reads the stored task so the label reflects a cache started earlier before any service
        // event arrives.
        downloadTask = BookDbManager.getInstance().getDownloadTask(bookId);
        int state = getCacheState();
        switch (state) {
            case STATUS_NONE:
                cacheAllButton.setText("全本缓存");
                break;
            case STATUS_DOWNLOADING:
                cacheAllButton.setText("缓存中...");
                break;
            case STATUS_PAUSED:
                cacheAllButton.setText("重新缓存");
                break;
            case STATUS_FINISHED:
                cacheAllButton.setText("缓存完成");
                break;
        }

    }

    /**
     * No task gives STATUS_NONE; stored status 1 to 3 gives STATUS_DOWNLOADING, 4 gives
     * STATUS_PAUSED, and 5 gives STATUS_FINISHED; any other value stays STATUS_NONE. For example,
     * a task stored with status 2 makes onStart label the button "缓存中...".
     */
    private int getCacheState() {
        int state = STATUS_NONE;
        if (downloadTask != null) {
            switch (downloadTask.getStatus()) {
                case 1:
                    state = STATUS_DOWNLOADING;
                    break;
                case 2:
                    state = STATUS_DOWNLOADING;
                    break;
                case 3:
                    state = STATUS_DOWNLOADING;
                    break;
                case 4:
                    state = STATUS_PAUSED;
                    break;
                case 5:
                    state = STATUS_FINISHED;
                    break;
            }
        }
        return state;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Skipped when bindService did not bind; the flag is cleared so onDestroy does not unbind a
        // second time.
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    /**
     * Fetches the book and shows it, then decides the shelf state from the local store and starts
     * the same-author search; the subscription is registered through addDisposable.
     */
    private void loadBookDetail() {
        ApiRequests.loadArticle("CViddBSsKbANJ0JiA4XnSqZ2vZZGVbXI0spig9YIDXRpVFu0gAuKxA==", bookId, new ResponseSubscriber(new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The payload is the "data" member as a JSON string, which Gson parses into a
                    // BookBean; a missing member throws JSONException and shows the error state.
                    String data = jsonObject.getString("data");
                    BookBean book = new Gson().fromJson(data, BookBean.class);
                    showBookDetail(book);

                    collBook = BookDbManager.getInstance().getCollBook(bookId);
                    if (collBook != null) {
                        // A shelf copy stored without chapters gets them from the chapter table,
                        // because startCache needs collBook's chapter list.
                        if (collBook.getBookChapters() == null) {
                            List<BookChapterBean> bookChapters = BookDbManager.getInstance().getChapters(bookId);
                            collBook.setBookChapters(bookChapters);
                        }
                        isCollected = true;
                        addShelfButton.setText("已在书架");
                    } else {
                        addShelfButton.setText("加入书架");
                        // The book is not on the shelf, so a converted copy without chapters is
                        // used; addToBookshelf fetches the chapters before it saves.
                        collBook = toCollBook(book);
                    }

                    // The same-author search starts only after the detail has loaded successfully,
                    // because it needs the author.
                    loadOtherBooks(book.getAuthor());
                } catch (JSONException e) {
                    e.printStackTrace();
                    refreshLayout.showError();
                }
            }

            @Override
            public void onError(String errorMsg) {
                ToastUtils.show(errorMsg);
                refreshLayout.showError();
            }

            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {
                addDisposable(d);
            }
        }));
    }

    /**
     * Searches by the book's author and keeps every result except the book being shown, so the
     * grid can hold one fewer title than the search returned.
     */
    private void loadOtherBooks(String author) {
        ApiRequests.searchBooks("CViddBSsKbANJ0JiA4XnSqZ2vZZGVbXI0spig9YIDXRpVFu0gAuKxA==", author, 1, 5, new ResponseSubscriber(new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String data = jsonObject.getString("data");

                    Gson gson = new Gson();
                    List<BookBean> searchBooks = gson.fromJson(data, new TypeToken<List<BookBean>>() {
                    }.getType());
                    for (BookBean bookBean : searchBooks) {
                        if (!bookId.equals(bookBean.getId())) {
                            otherBooks.add(bookBean);
                        }
                    }
                    otherBooksAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    // A parse failure leaves the grid unchanged and shows no message.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMsg) {
                ToastUtils.show(errorMsg);
            }

            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {
                addDisposable(d);
            }
        }));

    }

    /**
     * Fills the header views from the fetched book and switches the refresh layout to its content
     * state; the category name arrives later through its own callback.
     */
    private void showBookDetail(BookBean book) {
        // The cover URL is the server base URL from settings followed by the book's local image
        // path, and the default drawable shows while loading and on failure.
        Glide.with(this)
                .load(SettingsStore.getInstance().getServerUrl() + book.getLocal_image())
                .placeholder(R.drawable.book_default)
                .error(R.drawable.book_default)
                .into(coverImage);

        bookNameText.setText(book.getTitle());
        authorText.setText(book.getAuthor());

        // A full value of 0 shows 连载 and 1 shows 完结; any other value leaves the status text
        // unchanged.
        if (book.getFull() == 0) {
            statusText.setText("连载");
        } else if (1 == book.getFull()) {
            statusText.setText("完结");
        }

        ApiRequests.loadCategoryName(book.getCid(), new ApiRequests.CategoryNameCallback() {
            @Override
            public void onCategoryName(String categoryName) {
                // An empty or null category name falls back to 其它.
                if (TextUtils.isEmpty(categoryName)) {
                    categoryText.setText("其它");
                } else {
                    categoryText.setText(categoryName);
                }
            }
        });

        introText.setText(book.getIntroduction());
        lastChapterText.setText(book.getLast_chapter_name());

        refreshLayout.showContent();
    }

    /**
     * Copies the book's fields one by one into a new CollBookBean; chapters are left unset here,
     * so addToBookshelf sets them later.
     */
    public CollBookBean toCollBook(BookBean book) {
        CollBookBean collBook = new CollBookBean();

        collBook.setId(book.getId());
        collBook.setCid(book.getCid());
        collBook.setTitle(book.getTitle());
        collBook.setIntroduction(book.getIntroduction());
        collBook.setAuthor(book.getAuthor());
        collBook.setImage(book.getImage());
        collBook.setLocal_image(book.getLocal_image());
        collBook.setFull(book.getFull());
        collBook.setLast_chapter_sort(book.getLast_chapter_sort());
        collBook.setLast_chapter_name(book.getLast_chapter_name());
        collBook.setFlag(book.getFlag());
        collBook.setStatus(book.getStatus());
        collBook.setChapter_total(book.getChapter_total());
        collBook.setReading(book.getReading());
        collBook.setWord_len(book.getWord_len());
        collBook.setUpdate_time(book.getUpdate_time());

        return collBook;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_share:
                // When write-storage access is missing, sharing requests the whole permission list
                // and returns; the user must tap share again after granting.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, permissions, 123);
                    return;
                }
                if (collBook != null) {
                    UMWeb web = new UMWeb("http://download.example/download");
                    web.setTitle(collBook.getTitle());
                    // The thumbnail URL is built the same way as the cover in showBookDetail.
                    web.setThumb(new UMImage(this, SettingsStore.getInstance().getServerUrl() + collBook.getLocal_image()));
                    web.setDescription(collBook.getIntroduction());
                    new ShareAction(this).withMedia(web)
                            .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA)
                            .setCallback(shareListener).open();
                }
                break;
            case R.id.layout_catalog:
                if (collBook != null) {
                    Intent intent = new Intent(BookDetailActivity2.this, ChapterActivity.class);
                    intent.putExtra("mCollBookBean", collBook);
                    // Request code 200 sends the position chosen in the catalog back through
                    // onActivityResult.
                    startActivityForResult(intent, 200);
                }
                break;
            case R.id.tv_add_bookshelf:
                if (isCollected) {
                    ToastUtils.show("该书籍已加入书架");
                } else if (collBook != null) {
                    // 添加到书架
                    addToBookshelf(collBook, false);
                }
                break;
            case R.id.tv_cache_all:
                if (collBook != null) {
                    // Caching follows the state: none or paused starts caching, first adding the
                    // book to the shelf if it is not there yet; downloading and finished only show
                    // a message.
                    switch (getCacheState()) {
                        case STATUS_NONE:
                            if (isCollected) {
                                // A shelf book already has its chapters, set in loadBookDetail,
                                // which startCache needs.
                                startCache();
                            } else {
                                // 先加入书架，在开始缓存
                                addToBookshelf(collBook, true);
                            }
                            break;
                        case STATUS_DOWNLOADING:
                            ToastUtils.show("正在缓存，请稍等...");
                            break;
                        case STATUS_PAUSED:
                            if (isCollected) {
                                startCache();
                            } else {
                                // 先加入书架，在开始缓存
                                addToBookshelf(collBook, true);
                            }
                            break;
                        case STATUS_FINISHED:
                            ToastUtils.show("书籍已缓存");
                            break;
                    }
                }
                break;
            case R.id.tv_read:
                if (collBook != null) {
                    Intent intent = new Intent(BookDetailActivity2.this, ReadActivity.class);
                    intent.putExtra("extra_is_collected", isCollected);
                    intent.putExtra("extra_coll_book", collBook);
                    // Request code 100 lets the reader report whether the book ended up on the
                    // shelf.
                    startActivityForResult(intent, 100);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for both request codes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100: // 从阅读界面返回
                    if (data != null) {
                        // The reader's answer replaces isCollected; a result without the extra
                        // counts as not collected.
                        isCollected = data.getBooleanExtra("isCollected", false);
                        if (isCollected) {
                            addShelfButton.setText("已在书架");
                            // The reader saved the book with its chapters; caching needs them.
                            collBook.setBookChapters(BookDbManager.getInstance().getChapters(bookId));
                        } else {
                            addShelfButton.setText("加入书架");
                        }
                    }
                    break;
                case 200: // 从目录界面返回
                    if (data != null) {
                        // The chosen chapter position, 0 when absent, goes on to the reader, whose
                        // result then comes back under code 100.
                        int position = data.getIntExtra("position", 0);
                        if (collBook != null) {
                            Intent intent = new Intent(BookDetailActivity2.this, ReadActivity.class);
                            intent.putExtra("extra_is_collected", isCollected);
                            intent.putExtra("extra_coll_book", collBook);
                            intent.putExtra("position", position);
                            startActivityForResult(intent, 100);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Fetches the chapter list, stores the book with its chapters and marks it collected; when
     * isStartCache is set it then calls startCache, which needs those chapters. The loading dialog
     * stays up until the request ends.
     */
    private void addToBookshelf(CollBookBean collBookBean, boolean isStartCache) {
        loadingDialog.show();
        ApiRequests.loadChapterList("CViddBSsKbANJ0JiA4XnSqZ2vZZGVbXI0spig9YIDXRpVFu0gAuKxA==", collBook.getId(), collBook.getFlag(), new ResponseSubscriber(new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String data = jsonObject.getString("data");
                    List<BookChapterBean> bookChapterBeans = new Gson().fromJson(data, new TypeToken<List<BookChapterBean>>() {
                    }.getType());

                    for (BookChapterBean bookChapterBean : bookChapterBeans) {
                        // Each chapter id gets the book id as a prefix: book "812" with chapter
                        // "5" becomes "812_5".
                        bookChapterBean.setId(bookId + "_" + bookChapterBean.getId());
                    }

                    // Chapters are attached before saving so that the store holds the book
                    // together with them.
                    collBookBean.setBookChapters(bookChapterBeans);

                    BookDbManager.getInstance().saveCollBook(collBookBean);

                    isCollected = true;
                    addShelfButton.setText("已在书架");

                    if (isStartCache) {
                        startCache();
                    } else {
                        ToastUtils.show("加入书架成功");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Dismissed after both success and a parse failure; a parse failure leaves the
                // book off the shelf and shows no message.
                loadingDialog.dismiss();
            }

            @Override
            public void onError(String errorMsg) {
                ToastUtils.show(errorMsg);
                loadingDialog.dismiss();
            }

            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {
                addDisposable(d);
            }
        }));
    }

    /**
     * Queues a download of all of collBook's chapters and stores the task so that a later onStart
     * can restore the button label; without chapters it does nothing.
     */
    private void startCache() {
        if (collBook.getBookChapters() != null) {
            downloadTask = new DownloadTaskBean();
            downloadTask.setBookId(bookId);
            downloadTask.setBookChapters(collBook.getBookChapters());
            // The last chapter is set to the chapter count, for example 120 for a book with 120
            // chapters.
            downloadTask.setLastChapter(collBook.getBookChapters().size());

            DownloadQueue.getInstance().enqueue(downloadTask);

            BookDbManager.getInstance().saveDownloadTask(downloadTask);

            cacheAllButton.setText("缓存中...");
            ToastUtils.show("正在缓存，请稍等...");
        }
    }

    /**
     * Shows the share outcome as a long toast; the start event is ignored.
     */
    private UMShareListener shareListener = new UMShareListener() {

        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Toast.makeText(BookDetailActivity2.this, "分享成功", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            Toast.makeText(BookDetailActivity2.this, "分享失败", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            Toast.makeText(BookDetailActivity2.this, "取消分享", Toast.LENGTH_LONG).show();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds only if onStop has not already done so.
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }
}
