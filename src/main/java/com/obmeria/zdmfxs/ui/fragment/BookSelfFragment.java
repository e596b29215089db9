/*
 * Shows the user's collected books in a grid and switches between opening a book and a
 * multi-select edit mode for deleting books. On each resume it either fetches recommended books
 * from the network with their flags and chapter lists and saves them, or reads the stored
 * collection. The first list shown then starts a one-time refresh that marks books whose last
 * chapter changed. collBooks backs the adapter, and checkedStates holds one selection flag per
 * grid position while editing. Network and database work runs on the io scheduler, results are
 * applied on the main thread, and subscriptions are tracked by the base class.
 */
package com.obmeria.zdmfxs.ui.fragment;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obmeria.zdmfxs.MyApplication;
import com.obmeria.zdmfxs.R;
import com.obmeria.zdmfxs.db.BookDbManager;
import com.obmeria.zdmfxs.network.RetrofitClient;
import com.obmeria.zdmfxs.model.bean.BookChapterBean;
import com.obmeria.zdmfxs.model.bean.CollBookBean;
import com.obmeria.zdmfxs.ui.adapter.CollBookAdapter;
import com.obmeria.zdmfxs.ui.activity.BookDetailActivity;
import com.obmeria.zdmfxs.ui.activity.ReadActivity;
import com.obmeria.zdmfxs.ui.activity.SearchActivity;
import com.obmeria.zdmfxs.ui.dialog.ToastDialog;
import com.obmeria.zdmfxs.utils.DensityUtils;
import com.obmeria.zdmfxs.utils.NetworkUtils;
import com.obmeria.zdmfxs.utils.SettingsStore;
import com.obmeria.zdmfxs.utils.DateUtils;
import com.obmeria.zdmfxs.utils.ToastUtils;
import com.obmeria.zdmfxs.widgets.page.PageData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class BookSelfFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Backing list handed to the adapter; it is cleared and refilled in place so the adapter keeps
     * the same reference.
     */
    private List<CollBookBean> collBooks = new ArrayList<>();

    private ImageView searchImage,deleteImage,noNetImage,noDataImage;

    private TextView cancelView;

    private GridView gridView;

    /**
     * One selection flag per grid position, filled when edit mode starts and emptied when it ends;
     * index i here is read as collBooks index i.
     */
    private ArrayList<Boolean> checkedStates = new ArrayList<>();

    private CollBookAdapter adapter;

    private boolean editMode;

    /**
     * Shared progress dialog, shown while recommendations load and while books are deleted.
     */
    private ToastDialog loadingDialog;

    /**
     * isRecommend mirrors the stored setting; isInit makes the update check in showBooks run only
     * for the first list shown by this instance.
     */
    private boolean isRecommend = false,isInit = true;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_book_self, null);
        loadingDialog = new ToastDialog(getActivity());
        searchImage = (ImageView) view.findViewById(R.id.iv_search);
        gridView = (GridView) view.findViewById(R.id.gridView);
        noDataImage = (ImageView) view.findViewById(R.id.iv_no_data);
        noNetImage = (ImageView) view.findViewById(R.id.iv_no_net);
        cancelView = (TextView) view.findViewById(R.id.tv_cancle);
        deleteImage = (ImageView) view.findViewById(R.id.iv_delete);

        // The adapter shares collBooks by reference, so in-place changes followed by
        // notifyDataSetChanged redraw the grid.
        adapter = new CollBookAdapter(getActivity(),collBooks);
        adapter.setFragment(this);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In edit mode a tap toggles the position's flag and swaps the check icon on the
                // tapped view directly, without a full adapter refresh.
                if (editMode) {
                    ImageView imageView = (ImageView) view.findViewById(R.id.iv_checked);
                    if (checkedStates.get(position)) {
                        imageView.setImageResource(R.drawable.ico_weixuan);
                        checkedStates.set(position, false);
                    } else {
                        imageView.setImageResource(R.drawable.ico_xuanzhong);
                        checkedStates.set(position, true);
                    }
                } else {
                    CollBookBean bean = collBooks.get(position);
                    if(bean.getIsLocal()){
                        String file = bean.getImage();
                        File f = new File(file);
                    }else{
                        // A remote book not yet in the database opens its detail screen; a stored
                        // one opens straight into the reader with the collected flag set.
                        if(BookDbManager.getInstance().getCollBook(bean.getId()) == null)
                        {
                            Intent intent = new Intent(getActivity(), BookDetailActivity.class);
                            intent.putExtra("bookId", bean.getId());
                            startActivity(intent);
                        }
                        else {
                            Intent intent = new Intent(getActivity(), ReadActivity.class);
                            intent.putExtra("extra_is_collected", true);
                            intent.putExtra("extra_coll_book", bean);
                            startActivity(intent);
                        }
                    }
                }
            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the first long press enters edit mode; later long presses are consumed
                // without effect.
                if (!editMode) {
                    //初始化checkedStates
                    for (int i = 0; i < collBooks.size(); i++) {
                        // Every item's icon is reset and one false flag is appended per book, so
                        // checkedStates ends up the same size as collBooks.
                        ImageView imageView = (ImageView) adapter.getView(i, view, parent).findViewById(R.id.iv_checked);
                        imageView.setImageResource(R.drawable.ico_weixuan);
                        checkedStates.add(false);
                    }
                    editMode = true;
                    updateEditModeViews();
                    //初始化时，选中长按的目标项
                    ImageView imageView = (ImageView) view.findViewById(R.id.iv_checked);
                    imageView.setImageResource(R.drawable.ico_xuanzhong);
                    checkedStates.set(position, true);
                    // The adapter is switched only after checkedStates holds a flag for every
                    // position.
                    adapter.setEditMode(true);
                }
                //返回true,消费事件
                return true;
            }
        });

        searchImage.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        deleteImage.setOnClickListener(this);

        return view;
    }


    /**
     * Swaps the toolbar between the search icon and the cancel/delete pair according to editMode.
     */
    private void updateEditModeViews() {
        if (editMode) {
            searchImage.setVisibility(View.GONE);
            cancelView.setVisibility(View.VISIBLE);
            deleteImage.setVisibility(View.VISIBLE);
        } else {
            searchImage.setVisibility(View.VISIBLE);
            cancelView.setVisibility(View.GONE);
            deleteImage.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the field itself, so callers read and change the same flags this fragment uses.
     */
    public ArrayList<Boolean> getCheckedStates(){
        return checkedStates;
    }

    public boolean isEditMode(){
        return editMode;
    }

    /**
     * Dropping the flags lets the next long press rebuild them from an empty list for the current
     * shelf.
     */
    public void exitEditMode() {
        checkedStates.clear();
        editMode = false;
        updateEditModeViews();
        adapter.setEditMode(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding the fragment abandons any selection in progress.
        if(hidden){
            exitEditMode();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_delete:
                // Delete needs at least one selected book; otherwise a toast only asks for a
                // selection.
                if (!checkedStates.contains(true)) {
                    ToastUtils.show("请选择删除的书籍");
                } else {
                    showDeleteDialog();
                }
                break;
            case R.id.iv_search:
                startActivity(new Intent(getActivity(), SearchActivity.class));
                break;
            case R.id.tv_cancle:
                exitEditMode();
                break;
        }
    }

    /**
     * Runs on every resume: until the setting records that recommendations were loaded, it retries
     * the network fetch or shows the no-network image; after that it only reloads the stored
     * collection.
     */
    @Override
    public void onResume() {
        super.onResume();
        //读取isRecommend设置项
        isRecommend = SettingsStore.getInstance().getBoolean("isRecommend", false);
        //判断是否需要重新拉取推荐书籍
        if (!isRecommend) {
            if(NetworkUtils.isNetworkAvailable()){
                // The dialog is dismissed in handleBooks or onError of loadRecommendBooks.
                loadingDialog.show();
                loadRecommendBooks();
            }else{
                // Nothing is listed and the setting stays false, so the next resume tries again.
                noNetImage.setVisibility(View.VISIBLE);
            }
        } else {
            List<CollBookBean> books = BookDbManager.getInstance().getCollBooks();
            showBooks(books);
        }
    }

    /**
     * Fetches twelve recommended books for MyApplication.sex, then on the io thread fetches each
     * book's flag, loads chapters and saves the books before the list reaches the main thread.
     */
    private void loadRecommendBooks(){
        RetrofitClient.getInstance().getApiService().getRecommendBooks("CViddBSsKbANJ0JiA4XnSqZ2vZZGVbXI0spig9YIDXRpVFu0gAuKxA==",MyApplication.sex, 12)
                .map(new Function<ResponseBody, List<CollBookBean>>() {
                    @Override
                    public List<CollBookBean> apply(ResponseBody body) throws Exception {
                        String json = body.string();
                        List<CollBookBean> books = new ArrayList<>();
                        JSONObject jsonObject = new JSONObject(json);
                        // A code other than 0 leaves the list empty, so no flags are fetched and
                        // an empty list is saved and shown, after which the setting is still
                        // marked as loaded.
                        int code = jsonObject.getInt("code");
                        if (code == 0) {
                            String data = jsonObject.getString("data");
                            books.addAll(new Gson().fromJson(data, new TypeToken<List<CollBookBean>>(){}.getType()));
                        }
                        //为每本书读取flag
                        for (CollBookBean bean : books) {
                            // Each flag request blocks with execute() inside map, which
                            // subscribeOn places on the io scheduler; a missing data object throws
                            // JSONException and ends the stream in onError.
                            json = RetrofitClient.getInstance().getApiService().getBookFlag("CViddBSsKbANJ0JiA4XnSqZ2vZZGVbXI0spig9YIDXRpVFu0gAuKxA==",bean.getId()).execute().body().string();
                            JSONObject object = new JSONObject(json);
                            bean.setFlag(object.getJSONObject("data").getString("flag"));
                        }
                        return books;
                    }
                })
                .doOnNext(new Consumer<List<CollBookBean>>() {
                    @Override
                    public void accept(List<CollBookBean> books) throws Exception {
                        saveBooks(books);
                    }

                    // Chapters are attached to the beans before saveCollBooks, so the save carries
                    // whatever chapter lists loadChapters has set on them.
                    private void saveBooks(List<CollBookBean> books) throws Exception {
                        loadChapters(books);
                        BookDbManager.getInstance().saveCollBooks(books);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<CollBookBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Registered with the base class so detaching the fragment cancels the
                        // request.
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(List<CollBookBean> books) {
                        handleBooks(books);
                    }

                    private void handleBooks(List<CollBookBean> books) {
                        showBooks(books);
                        //记录已经加载推荐书籍
                        SettingsStore.getInstance().putBoolean("isRecommend", true);
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Shows the raw exception text and refreshes the empty-state image;
                        // isRecommend stays false.
                        ToastUtils.show(e.toString());
                        complete();
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Builds one chapter request per book, using the flag fetched earlier, and concatenates them
     * so responses arrive in the same order as books; the iterator pairs each response with its
     * book by that order.
     */
    private void loadChapters(List<CollBookBean> books) {
        List<Observable<ResponseBody>> observables = new ArrayList<>(books.size());
        for (CollBookBean book : books) {
            observables.add(RetrofitClient.getInstance().getApiService().getBookChapters("CViddBSsKbANJ0JiA4XnSqZ2vZZGVbXI0spig9YIDXRpVFu0gAuKxA==",book.getId(),book.getFlag()));
        }
        // Shared by parseChapters and advanced exactly once per response.
        Iterator<CollBookBean> bookIterator = books.iterator();
        Observable.concat(observables)
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody body) {
                        parseChapters(body);
                    }

                    private void parseChapters(ResponseBody body) {
                        // Taken for every response, so a failed one does not shift the later books.
                        CollBookBean collBook = bookIterator.next();
                        try {
                            String json = body.string();
                            JSONObject object = new JSONObject(json);
                            int code = object.getInt("code");
                            // Only code 0 attaches chapters and a lastRead timestamp; other codes
                            // or parse errors leave that book without chapters.
                            if (code == 0) {
                                String data = object.getString("data");
                                List<BookChapterBean> chapters = new Gson().fromJson(data, new TypeToken<List<BookChapterBean>>(){}.getType());
                                for (BookChapterBean chapter : chapters) {
                                    // Chapter ids are prefixed with the book id to keep them
                                    // distinct across books. For example, book "12" with chapter
                                    // "5" gives "12_5".
                                    chapter.setId(collBook.getId() + "_" + chapter.getId());
                                }
                                //设置参数
                                collBook.setLastRead(DateUtils.formatDate(System.currentTimeMillis(),"yyyy-MM-dd'T'HH:mm:ss"));
                                collBook.setBookChapters(chapters);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Replaces the shelf contents in place and refreshes the grid; the first call on this instance
     * also starts loadBookUpdates over the shown books.
     */
    public void showBooks(List<CollBookBean> books) {
        //刷新书架
        collBooks.clear();
        collBooks.addAll(books);
        adapter.notifyDataSetChanged();
        if (isInit) {
            //更新书籍数据
            isInit = false;
            // collBooks itself is passed, but loadBookUpdates copies it before filtering, so the
            // shown list is not altered.
            loadBookUpdates(collBooks);
        }
        complete();
    }

    /**
     * Fetches fresh info for each non-local book, compares last chapter names to mark updates,
     * saves the refreshed entries, then reloads the shelf from the database.
     */
    public void loadBookUpdates(final List<CollBookBean> books) {
        if (books == null || books.isEmpty()) return;

        // Working copy so removing local books leaves collBooks untouched; its order matches the
        // request list, which the zip step relies on to index objects.
        final List<CollBookBean> bookList = new ArrayList<>(books);
        List<Observable<CollBookBean>> list = new ArrayList<>(bookList.size());

        for (Iterator<CollBookBean> iterator = bookList.iterator(); iterator.hasNext(); ) {
            final CollBookBean book = iterator.next();
            // Local books get no info request and are dropped from both lists.
            if (book.getIsLocal()) {
                iterator.remove();
                continue;
            }
            Observable<CollBookBean> bookInfo = RetrofitClient.getInstance().getApiService().getBookInfo("CViddBSsKbANJ0JiA4XnSqZ2vZZGVbXI0spig9YIDXRpVFu0gAuKxA==",book.getId())
                    .map(new Function<ResponseBody, CollBookBean>() {
                        @Override
                        public CollBookBean apply(ResponseBody body) throws Exception {
                            String json = body.string();
                            // Another code answers with the old entry itself (RxJava carries no null).
                            CollBookBean newBook = book;
                            JSONObject object = new JSONObject(json);
                            int code = object.getInt("code");
                            // With a non-zero code the captured old bean is returned, and the
                            // identity check in the zip function then keeps it unchanged and
                            // unsaved.
                            if (code == 0) {
                                String data = object.getString("data");
                                newBook = new Gson().fromJson(data,CollBookBean.class);
                            }
                            return newBook;
                        }
                    });
            list.add(bookInfo);
        }

        // If every book is local the request list is empty, and zip over no sources completes
        // without calling onNext, so the shelf is not reloaded.
        Observable.zip(list, new Function<Object[], List<CollBookBean>>() {
            @Override
            public List<CollBookBean> apply(Object[] objects) throws Exception {
                List<CollBookBean> newBooks = new ArrayList<>();
                // objects[index] lines up with bookList.get(index) because both lists were built
                // in the same loop order.
                for (int index = 0; index < bookList.size(); ++index) {
                    CollBookBean oldBook = bookList.get(index);
                    CollBookBean newBook = (CollBookBean) objects[index];
                    if (newBook == oldBook) {
                        newBooks.add(oldBook);
                        continue;
                    }
                    // The update mark is sticky: once set it stays set, otherwise it turns on only
                    // when the last chapter name differs; stored "Ch 10" against server "Ch 11"
                    // gives true, while "Ch 10" on both sides with no prior mark gives false.
                    if (oldBook.getIsUpdate() || !oldBook.getLast_chapter_name().equals(newBook.getLast_chapter_name())) {
                        newBook.setIsUpdate(true);
                    } else {
                        newBook.setIsUpdate(false);
                    }
                    // The server bean carries no local reading state, so lastRead is copied from
                    // the old entry before saving.
                    newBook.setLastRead(oldBook.getLastRead());
                    newBooks.add(newBook);
                    // Saved on the io thread inside the zip function, so the main-thread step only
                    // has to reread the database.
                    BookDbManager.getInstance().saveCollBook(newBook);
                }
                return newBooks;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<CollBookBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(List<CollBookBean> list) {
                        handleUpdates(list);
                    }

                    private void handleUpdates(List<CollBookBean> list) {
                        collBooks.clear();
                        // The zipped list is not used; the shelf is rebuilt from the database,
                        // which now holds the saved refreshed entries.
                        collBooks.addAll(BookDbManager.getInstance().getCollBooks());
                        adapter.notifyDataSetChanged();
                        complete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.show(e.toString());
                        complete();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * Shows the empty-state image exactly when the shelf list has no books; called after each
     * refill or removal.
     */
    public void complete() {
        //设置是否显示NoData
        if (collBooks.size() > 0) {
            noDataImage.setVisibility(View.GONE);
        } else {
            noDataImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a centered, frameless confirmation dialog 265dp wide; confirm collects the selected
     * books by position and hands them to deleteBooks.
     */
    private void showDeleteDialog() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_delete_book, null);
        TextView cancelButton = (TextView) view.findViewById(R.id.tv_cancle);
        TextView confirmButton = (TextView) view.findViewById(R.id.tv_confirm);

        final Dialog deleteDialog = new Dialog(getActivity(), R.style.NoFrameNoDim_Dialog);
        deleteDialog.setContentView(view);
        Window window = deleteDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = DensityUtils.dip2px(getActivity(), 265f);
        window.setAttributes(layoutParams);
        deleteDialog.show();

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<CollBookBean> books = new ArrayList<>();
                // Index i of checkedStates is taken as collBooks index i, which holds while the
                // shelf is not refilled during edit mode.
                for (int i = 0; i < checkedStates.size(); i++) {
                    if (checkedStates.get(i)) {
                        books.add(collBooks.get(i));
                    }
                }
                deleteBooks(books);
                deleteDialog.dismiss();
            }
        });
    }


    /**
     * Deletes the books from the database one at a time on the io thread, then removes them from
     * the shelf list on the main thread once all are done.
     */
    private void deleteBooks(final List<CollBookBean> books) {
        loadingDialog.setLoadInfo("正在删除，请稍等...");
        loadingDialog.setTouchOutsideCancelable(false);
        loadingDialog.show();

        List<Observable<PageData>> list = new ArrayList<>(books.size());

        for (int i = 0; i < books.size(); i++) {

            final CollBookBean bean = books.get(i);
            // Each observable deletes one book when subscribed and emits a PageData only to mark
            // that step as done.
            Observable<PageData> observable = Observable.create(new ObservableOnSubscribe<PageData>() {
                @Override
                public void subscribe(ObservableEmitter<PageData> emitter) throws Exception {
                    BookDbManager.getInstance().deleteCollBook(bean);
                    emitter.onNext(new PageData());
                    emitter.onComplete();
                }
            });

            list.add(observable);
        }

        // concat subscribes the next deletion only after the previous one completes, so deletions
        // run in order and stop at the first failure.
        Observable.concat(list)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<PageData>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(PageData object) {
                        handleResult(object);
                    }

                    private void handleResult(PageData pageData) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.show(e.toString());
                        // On failure the shelf list is left as it was, though deletions earlier in
                        // the sequence may already be in the database.
                        exitEditMode();
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onComplete() {
                        // The beans are the instances taken from collBooks, so remove finds each
                        // of them.
                        for (CollBookBean book : books) {
                            collBooks.remove(book);
                        }
                        // Edit mode ends only after removal, so the next long press builds flags
                        // for the shortened list.
                        exitEditMode();
                        complete();
                        loadingDialog.dismiss();
                        ToastUtils.show("删除成功！");
                    }
                });

    }

}
