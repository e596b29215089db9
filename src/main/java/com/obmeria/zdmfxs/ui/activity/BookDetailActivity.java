/*
 * Shows the details of one book, fetched by the id passed in the intent, and lets the user shelve
 * it, cache every chapter, read it, open its catalog, share it or open other books by the same
 * author. The detail request fills the views and then sets collBook, which is the shelved copy
 * from the database when there is one, otherwise a copy built from the network bean. Every button
 * after that acts on collBook and does nothing while it is null. Shelving fetches the chapter list
 * and saves the book, and caching turns those chapters into a queued, saved download task. The
 * download service is bound from onStart to onStop, and its listener keeps the cache button label
 * current for this book.
 */
package com.obmeria.zdmfxs.ui.activity;

import android.Manifest;
import android.app.Activity;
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

public class BookDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Screen-level cache states that getCacheState derives from the stored download task. Only
     * their distinctness matters, because they are compared only with each other.
     */
    private static final int CACHE_NONE = 1; // 无缓存
    private static final int CACHE_CACHING = 2; // 缓存中
    private static final int CACHE_RECACHE = 3; // 可重新缓存
    private static final int CACHE_DONE = 4; // 完成缓存

    private RefreshLayout refreshLayout;
    private ScrollView scrollView;
    private ImageView bookImage;
    private TextView bookTitleView;
    private TextView authorView;
    private TextView statusView;
    private TextView categoryView;
    private TextView introView;
    private TextView lastChapterView;
    private LinearLayout catalogLayout;
    private MyGridView otherBooksGrid;
    private OtherBookAdapter otherBooksAdapter;

    private TextView cacheAllView;
    private TextView readView;
    private TextView addShelfView;

    /**
     * The book every button acts on. It is null until the detail request succeeds, then it holds
     * either the shelved copy from the database or one built by toCollBook.
     */
    private CollBookBean collBook;
    private ToastDialog loadingDialog;
    /**
     * Latest known download task for this book. onStart reloads it from the database, the service
     * listener replaces it, and startCache replaces it again; a null value means no cache has been
     * started.
     */
    private DownloadTaskBean downloadTask;
    private String bookId;
    /**
     * Backing list shared with otherBooksAdapter and changed in place, so each change must be
     * followed by notifyDataSetChanged.
     */
    private List<BookBean> otherBooks = new ArrayList<>();
    /**
     * True once the book is on the shelf, whether that was found in the database, done by
     * addToShelf, or reported back by the reader.
     */
    private boolean collected = false;
    /**
     * Guards unbindService so that onStop and onDestroy together unbind at most once per binding.
     */
    private boolean serviceBound = false;
    private DownloadService.DownloadBinder downloadBinder;

    private ImageView backView;
    private ImageView shareView;

    // 分享前申请的权限
    private String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.SYSTEM_ALERT_WINDOW, Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.WRITE_APN_SETTINGS};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_detail);

        // Every request, database lookup and listener filter below keys on this id.
        bookId = getIntent().getStringExtra("bookId");

        loadingDialog = new ToastDialog(this);
        backView = (ImageView) findViewById(R.id.iv_back);
        shareView = (ImageView) findViewById(R.id.iv_share);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        bookImage = (ImageView) findViewById(R.id.iv_book);
        bookTitleView = (TextView) findViewById(R.id.tv_book);
        authorView = (TextView) findViewById(R.id.tv_author);
        statusView = (TextView) findViewById(R.id.tv_status);
        categoryView = (TextView) findViewById(R.id.tv_category);
        introView = (TextView) findViewById(R.id.tv_intro);
        lastChapterView = (TextView) findViewById(R.id.tv_last_chapter_name);
        catalogLayout = (LinearLayout) findViewById(R.id.layout_catalog);
        otherBooksGrid = (MyGridView) findViewById(R.id.gv_other);
        cacheAllView = (TextView) findViewById(R.id.tv_cache_all);
        readView = (TextView) findViewById(R.id.tv_read);
        addShelfView = (TextView) findViewById(R.id.tv_add_bookshelf);

        otherBooksAdapter = new OtherBookAdapter(this, otherBooks);
        otherBooksGrid.setAdapter(otherBooksAdapter);
        // Tapping a related book opens BookDetailActivity2, not this class. The position indexes
        // otherBooks directly because the adapter was built over that same list.
        otherBooksGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(BookDetailActivity.this, BookDetailActivity2.class);
                intent.putExtra("bookId", otherBooks.get(position).getId());
                startActivity(intent);
            }
        });

        backView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        catalogLayout.setOnClickListener(this);
        cacheAllView.setOnClickListener(this);
        readView.setOnClickListener(this);
        addShelfView.setOnClickListener(this);
        // In the error state, reloading repeats the whole detail request, including the author
        // search that follows it.
        refreshLayout.setOnReloadingListener(new RefreshLayout.OnReloadListener() {
            @Override
            public void onReload() {
                loadBookDetail();
            }
        });
        // The loading view stays until bindBookInfo calls showContent or a failure calls
        // showError.
        refreshLayout.showLoading();
        loadBookDetail();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Binding here and unbinding in onStop means the download listener updates the button only
        // while the activity is started. BIND_AUTO_CREATE creates the service if it is not already
        // running.
        serviceBound = bindService(new Intent(BookDetailActivity.this, DownloadService.class), serviceConnection, BIND_AUTO_CREATE);
        // The task is read again on each start, so the label reflects progress made while the
        // activity was stopped.
        downloadTask = BookDbManager.getInstance().getDownloadTask(bookId);
        switch (getCacheState()) {
            case CACHE_NONE:
                cacheAllView.setText("全本缓存");
                break;
            case CACHE_CACHING:
                cacheAllView.setText("缓存中...");
                break;
            case CACHE_RECACHE:
                cacheAllView.setText("重新缓存");
                break;
            case CACHE_DONE:
                cacheAllView.setText("缓存完成");
                break;
        }
    }

    /**
     * Maps the stored task status to a screen state. Statuses 1, 2 and 3 give CACHE_CACHING, 4
     * gives CACHE_RECACHE and 5 gives CACHE_DONE, while a null task or any other status keeps
     * CACHE_NONE. For example, a task with status 4 makes onStart show the re-cache label and lets
     * the cache button start a new task.
     */
    private int getCacheState() {
        int state = CACHE_NONE;
        if (downloadTask != null) {
            switch (downloadTask.getStatus()) {
                case 1:
                    state = CACHE_CACHING;
                    break;
                case 2:
                    state = CACHE_CACHING;
                    break;
                case 3:
                    state = CACHE_CACHING;
                    break;
                case 4:
                    state = CACHE_RECACHE;
                    break;
                case 5:
                    state = CACHE_DONE;
                    break;
            }
        }
        return state;
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The listener set on the binder gets status changes for tasks of any book, so it
            // filters on bookId. It also stores the reported task, so that getCacheState on the
            // next click sees the same status the label shows.
            serviceBound = true;
            downloadBinder = (DownloadService.DownloadBinder) service;
            downloadBinder.setDownloadListener(new DownloadService.DownloadListener() {
                @Override
                public void onStatusChanged(DownloadTaskBean downloadTask, int status, String msg) {
                    if (downloadTask.getBookId().equals(bookId)) {
                        BookDetailActivity.this.downloadTask = downloadTask;
                        // Uses the same mapping as getCacheState: 5 means done, 4 means re-cache,
                        // and any other status shows caching.
                        if (5 == status) {
                            cacheAllView.setText("缓存完成");
                        } else if (4 == status) {
                            cacheAllView.setText("重新缓存");
                        } else {
                            cacheAllView.setText("缓存中...");
                        }
                    }
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // The binding stays until unbindService; the service reconnects through it.
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        // serviceBound is cleared after unbinding so the same check in onDestroy skips a second
        // unbind.
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    /**
     * Fetches the book detail, binds it to the views, decides which bean becomes collBook, and
     * only then requests other books by the same author. A JSON failure or a request error
     * switches the layout to its error view, from which the user can reload.
     */
    private void loadBookDetail() {
        ApiRequests.loadArticle("CViddBSsKbANJ0JiA4XnSqZ2vZZGVbXI0spig9YIDXRpVFu0gAuKxA==", bookId,
                new ResponseSubscriber(new ResponseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The payload sits under the data key, and a missing key throws
                            // JSONException, which leads to the error view.
                            String data = jsonObject.getString("data");
                            Gson gson = new Gson();
                            BookBean bookBean = gson.fromJson(data, BookBean.class);
                            bindBookInfo(bookBean);

                            // The shelved copy is preferred so its stored state is kept. When it
                            // carries no chapter list, the list is filled from the database,
                            // because startCache does nothing without chapters.
                            collBook = BookDbManager.getInstance().getCollBook(bookId);
                            if (collBook != null) {
                                if (collBook.getBookChapters() == null) {
                                    List<BookChapterBean> bookChapters = BookDbManager.getInstance().getChapters(bookId);
                                    collBook.setBookChapters(bookChapters);
                                }
                                collected = true;
                                addShelfView.setText("已在书架");
                            } else {
                                addShelfView.setText("加入书架");
                                // An unshelved book gets a bean with no chapters; addToShelf
                                // fetches them before any caching can start.
                                collBook = toCollBook(bookBean);
                            }

                            // Other books are requested only after the detail succeeds, because
                            // the author name comes from it.
                            loadOtherBooks(bookBean.getAuthor());
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            refreshLayout.showError();
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        ToastUtils.show(msg);
                        refreshLayout.showError();
                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                        BookDetailActivity.this.addDisposable(d);
                    }
                }));
    }

    /**
     * Searches by author name and appends each result except the current book to otherBooks.
     * Earlier entries are not cleared first. A parse failure is only logged and leaves the grid
     * unchanged, and a request error only shows a toast.
     */
    private void loadOtherBooks(String author) {
        ApiRequests.searchBooks("CViddBSsKbANJ0JiA4XnSqZ2vZZGVbXI0spig9YIDXRpVFu0gAuKxA==", author, 1, 5,
                new ResponseSubscriber(new ResponseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String data = jsonObject.getString("data");
                            Gson gson = new Gson();
                            List<BookBean> searchBooks = gson.fromJson(data, new TypeToken<List<BookBean>>() {
                            }.getType());
                            for (BookBean book : searchBooks) {
                                // Calling equals on bookId means a result with a null id is simply
                                // kept rather than throwing.
                                if (!bookId.equals(book.getId())) {
                                    otherBooks.add(book);
                                }
                            }
                            otherBooksAdapter.notifyDataSetChanged();
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        ToastUtils.show(msg);
                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                        BookDetailActivity.this.addDisposable(d);
                    }
                }));
    }

    /**
     * Fills the header views from the detail bean and ends the loading state with showContent.
     */
    private void bindBookInfo(BookBean bookBean) {
        // The cover URL is the configured server URL followed by the book's relative image path.
        // The default drawable shows while the image loads and if it fails.
        Glide.with(this).load(SettingsStore.getInstance().getServerUrl() + bookBean.getLocal_image())
                .placeholder(R.drawable.book_default).error(R.drawable.book_default).into(bookImage);
        bookTitleView.setText(bookBean.getTitle());
        authorView.setText(bookBean.getAuthor());
        // A value of 0 shows the serialising label and 1 shows the finished label; any other value
        // leaves the view as laid out.
        if (bookBean.getFull() == 0) {
            statusView.setText("连载");
        } else if (1 == bookBean.getFull()) {
            statusView.setText("完结");
        }
        // The category name arrives through a callback, so this label can fill in after the rest
        // of the content. An empty or null name shows the "other" label.
        ApiRequests.loadCategoryName(bookBean.getCid(), new ApiRequests.CategoryNameCallback() {
            @Override
            public void onCategoryName(String categoryName) {
                if (TextUtils.isEmpty(categoryName)) {
                    categoryView.setText("其它");
                } else {
                    categoryView.setText(categoryName);
                }
            }
        });
        introView.setText(bookBean.getIntroduction());
        lastChapterView.setText(bookBean.getLast_chapter_name());
        refreshLayout.showContent();
    }
    /**
     * Copies the detail bean field by field into a shelf bean. No chapters are set, so the result
     * has no chapter list until addToShelf supplies one.
     */
    public CollBookBean toCollBook(BookBean bookBean) {
        CollBookBean collBookBean = new CollBookBean();
        collBookBean.setId(bookBean.getId());
        collBookBean.setCid(bookBean.getCid());
        collBookBean.setTitle(bookBean.getTitle());
        collBookBean.setIntroduction(bookBean.getIntroduction());
        collBookBean.setAuthor(bookBean.getAuthor());
        collBookBean.setImage(bookBean.getImage());
        collBookBean.setLocal_image(bookBean.getLocal_image());
        collBookBean.setFull(bookBean.getFull());
        collBookBean.setLast_chapter_sort(bookBean.getLast_chapter_sort());
        collBookBean.setLast_chapter_name(bookBean.getLast_chapter_name());
        collBookBean.setFlag(bookBean.getFlag());
        collBookBean.setStatus(bookBean.getStatus());
        collBookBean.setChapter_total(bookBean.getChapter_total());
        collBookBean.setReading(bookBean.getReading());
        collBookBean.setWord_len(bookBean.getWord_len());
        collBookBean.setUpdate_time(bookBean.getUpdate_time());
        return collBookBean;
    }

    /**
     * Reports the outcome of a share as a long toast: success, failure or cancel. The start
     * callback does nothing.
     */
    private UMShareListener shareListener = new UMShareListener() {
        /**
         * @descrption 分享开始的回调
         * @param platform 平台类型
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        /**
         * @descrption 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(BookDetailActivity.this, "分享成功", Toast.LENGTH_LONG).show();
        }

        /**
         * @descrption 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(BookDetailActivity.this, "分享失败", Toast.LENGTH_LONG).show();
        }

        /**
         * @descrption 分享取消的回调
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(BookDetailActivity.this, "取消分享", Toast.LENGTH_LONG).show();
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_share:
                // If storage write access is missing, the full permissions array is requested with
                // code 123 and the click returns. Sharing then runs only on a later tap, once the
                // permission is granted.
                if (ActivityCompat.checkSelfPermission(BookDetailActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    //动态申请
                    ActivityCompat.requestPermissions(
                            BookDetailActivity.this,
                            permissions,
                            123
                    );
                    return;
                }
                // The shared link uses the book title and introduction, with a thumbnail URL built
                // the same way as the cover URL in bindBookInfo.
                if (collBook != null) {
                    UMWeb web = new UMWeb("http://share.example/download");
                    web.setTitle(collBook.getTitle());
                    web.setThumb(new UMImage(BookDetailActivity.this, SettingsStore.getInstance().getServerUrl() + collBook.getLocal_image()));
                    web.setDescription(collBook.getIntroduction());
                    new ShareAction(BookDetailActivity.this)
                            .withMedia(web)
                            .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
                                    SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA)
                            .setCallback(shareListener)
                            .open();
                }
                break;
            case R.id.layout_catalog:
                // Opens the catalog with request code 200; onActivityResult turns the chosen
                // chapter into a reader launch.
                if (collBook != null) {
                    Intent intent = new Intent(BookDetailActivity.this, ChapterActivity.class);
                    intent.putExtra("mCollBookBean", collBook);
                    startActivityForResult(intent, 200);
                }
                break;
            case R.id.tv_add_bookshelf:
                // An already shelved book only gets a toast; otherwise it is shelved without
                // starting a cache.
                if (collected) {
                    ToastUtils.show("该书籍已加入书架");
                } else if (collBook != null) {
                    addToShelf(collBook,false);
                }
                break;
            case R.id.tv_cache_all:
                if (collBook != null) {
                    // Not-cached and re-cache states both start a new cache. A book that is not
                    // yet on the shelf is shelved first with openCache set, so its chapters are
                    // fetched before startCache runs. The caching and done states only show a
                    // toast.
                    switch (getCacheState()) {
                        case CACHE_NONE:
                            if (collected) {
                                startCache();
                            } else {
                                addToShelf(collBook, true);
                            }
                            break;
                        case CACHE_CACHING:
                            ToastUtils.show("正在缓存，请稍等...");
                            break;
                        case CACHE_RECACHE:
                            if (collected) {
                                startCache();
                            } else {
                                addToShelf(collBook, true);
                            }
                            break;
                        case CACHE_DONE:
                            ToastUtils.show("书籍已缓存");
                            break;
                    }
                }
                break;
            case R.id.tv_read:
                // Request code 100 lets the reader report back whether the book ended up on the
                // shelf.
                if (collBook != null) {
                    Intent intent = new Intent(BookDetailActivity.this, ReadActivity.class);
                    intent.putExtra("extra_is_collected", collected);
                    intent.putExtra("extra_coll_book", collBook);
                    startActivityForResult(intent, 100);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, so the shelf label keeps its previous text.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 100:
                    if (data != null) {
                        // A result without the extra counts as not collected, which sets the label
                        // back to "add to shelf".
                        collected = data.getBooleanExtra("isCollected", false);
                        if (collected) {
                            addShelfView.setText("已在书架");
                            // The reader saved the book with its chapters; caching needs them.
                            collBook.setBookChapters(BookDbManager.getInstance().getChapters(bookId));
                        } else {
                            addShelfView.setText("加入书架");
                        }
                    }
                    break;
                case 200:
                    if (data != null) {
                        // Chapter index chosen in the catalog, 0 if absent. The reader is launched
                        // with request code 100, so its result updates the shelf state just as a
                        // direct read does.
                        int currentChapter = data.getIntExtra("position", 0);
                        if (collBook != null) {
                            Intent intent = new Intent(BookDetailActivity.this, ReadActivity.class);
                            intent.putExtra("extra_is_collected", collected);
                            intent.putExtra("extra_coll_book", collBook);
                            intent.putExtra("position", currentChapter);
                            startActivityForResult(intent, 100);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Fetches the chapter list for the book's id and flag, attaches it to the bean, saves the bean
     * as shelved and marks the screen as collected. When openCache is true the cache starts right
     * after; otherwise a success toast is shown.
     */
    private void addToShelf(CollBookBean collBook, boolean openCache) {
        // Both callbacks dismiss the dialog.
        loadingDialog.show();

        ApiRequests.loadChapterList("CViddBSsKbANJ0JiA4XnSqZ2vZZGVbXI0spig9YIDXRpVFu0gAuKxA==",
                this.collBook.getId(), this.collBook.getFlag(),
                new ResponseSubscriber(new ResponseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // On a JSON failure nothing is saved and collected stays unchanged,
                            // but the dialog is still dismissed below.
                            String data = jsonObject.getString("data");

                            Gson gson = new Gson();
                            List<BookChapterBean> bookChapterBeans = gson.fromJson(data, new TypeToken<List<BookChapterBean>>() {
                            }.getType());

                            for (BookChapterBean bookChapter : bookChapterBeans) {
                                // Each stored chapter id is prefixed with the book id. For
                                // example, book "12" and chapter "7" give "12_7".
                                bookChapter.setId(bookId + "_" + bookChapter.getId());
                            }
                            // The chapters are set before saving, so the shelved bean is stored
                            // together with its chapter list.
                            collBook.setBookChapters(bookChapterBeans);

                            BookDbManager.getInstance().saveCollBook(collBook);
                            collected = true;
                            addShelfView.setText("已在书架");

                            // openCache is true only when the call comes from the cache button,
                            // which lets a single tap both shelve and cache.
                            if (openCache) {
                                startCache();
                            } else {
                                ToastUtils.show("加入书架成功");
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onError(String msg) {
                        ToastUtils.show(msg);
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                        BookDetailActivity.this.addDisposable(d);
                    }
                }));
    }

    /**
     * Builds a new download task from the chapters already attached to collBook. With no chapter
     * list, nothing happens and the label is not changed.
     */
    private void startCache() {
        if (collBook.getBookChapters() != null) {
            downloadTask = new DownloadTaskBean();
            downloadTask.setBookId(bookId);
            downloadTask.setBookChapters(collBook.getBookChapters());
            // The last chapter is the chapter count. For example, a list of 120 chapters gives a
            // lastChapter of 120.
            downloadTask.setLastChapter(collBook.getBookChapters().size());

            // Besides being queued, the task is saved to the database, which is where onStart
            // looks tasks up by book id.
            DownloadQueue.getInstance().enqueue(downloadTask);
            BookDbManager.getInstance().saveDownloadTask(downloadTask);
            cacheAllView.setText("缓存中...");
            ToastUtils.show("正在缓存，请稍等...");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds only if onStop has not already done so, since onStop clears serviceBound when it
        // unbinds.
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }
}
