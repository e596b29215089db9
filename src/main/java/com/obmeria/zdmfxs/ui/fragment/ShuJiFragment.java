/*
 * Loads eight groups of books one request after another, for the group ids "25" through "32". They
 * are shown as eight sections of a pinned-header list beside a menu of eight titles, matched to
 * the groups by position. loadBooks collects one book list per group into bookSections.
 * showBookList then links both lists through menuSelected and autoSelectMenu: tapping a menu row
 * scrolls to that section, and scrolling moves the menu highlight. RefreshLayout switches between
 * the loading, content, empty and error states, and its reload action runs loadBooks again.
 */
package com.obmeria.zdmfxs.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obmeria.zdmfxs.R;
import com.obmeria.zdmfxs.network.RetrofitClient;
import com.obmeria.zdmfxs.model.bean.BookBean;
import com.obmeria.zdmfxs.ui.adapter.MenuAdapter;
import com.obmeria.zdmfxs.ui.adapter.ShelfPinnedAdapter;
import com.obmeria.zdmfxs.ui.activity.SearchActivity;
import com.obmeria.zdmfxs.widgets.RefreshLayout;
import com.obmeria.zdmfxs.widgets.pinnedlistview.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * @description 书籍文件
 */

public class ShuJiFragment extends BaseFragment {

    private ImageView searchButton;

    private RefreshLayout refreshLayout;

    private ListView menuListView;

    private PinnedHeaderListView bookListView;

    private MenuAdapter menuAdapter;

    private ShelfPinnedAdapter sectionedAdapter;

    /**
     * One inner list per group, in the order of the requested ids; index i is the section shown
     * under menuTitles[i].
     */
    private List<List<BookBean>> bookSections;

    private String[] menuTitles = new String[]{
            "\u5c4c\u4e1d\u9006\u88ad",
            "\u6b66\u4fa0\u81f3\u5c0a",
            "\u5bab\u6597\u5b85\u6597",
            "\u533b\u9053\u9ad8\u624b",
            "\u8d85\u7ea7\u5f02\u80fd",
            "\u8f6c\u4e16\u7a7f\u8d8a",
            "\u8179\u9ed1\u50b2\u5a07",
            "\u6b22\u559c\u51a4\u5bb6"};

    /**
     * One flag per menu row, passed to MenuAdapter; index 0 starts selected, and both listeners
     * leave at most one flag true.
     */
    private boolean[] menuSelected = new boolean[]{true, false, false, false, false, false, false, false};

    /**
     * Cleared by a menu tap so that the onScroll caused by its setSelection does not recompute the
     * highlight; that onScroll sets it back to true.
     */
    private boolean autoSelectMenu = true;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_shuji, null);

        searchButton = (ImageView) view.findViewById(R.id.iv_search);

        refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);

        menuListView = (ListView) view.findViewById(R.id.lv_menu);

        bookListView = (PinnedHeaderListView) view.findViewById(R.id.lv_main);

        //搜索
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                startActivity(intent);
            }
        });

        refreshLayout.setOnReloadingListener(new RefreshLayout.OnReloadListener() {
            @Override
            public void onReload() {
                loadBooks();
            }
        });
        refreshLayout.showLoading();

        loadBooks();

        return view;
    }

    //加载数据
    private void loadBooks() {

        // concatMap subscribes to each group's request only after the previous one completes, so
        // the results come in id order and toList emits them as one list once every request is
        // done. A request or parse error in any group ends the whole chain in onError, and no
        // partial result is shown.
        Observable.fromArray(new String[]{"25", "26", "27", "28", "29", "30", "31", "32"})
                .concatMap(new Function<String, ObservableSource<List<BookBean>>>() {
                    @Override
                    public ObservableSource<List<BookBean>> apply(String groupId) throws Exception {

                        Observable<ResponseBody> observable = RetrofitClient.getInstance()
                                .getApiService()
                                .getBooks("CViddBSsKbANJ0JiA4XnSqZ2vZZGVbXI0spig9YIDXRpVFu0gAuKxA==", groupId, 8);

                        return observable.map(new Function<ResponseBody, List<BookBean>>() {
                            @Override
                            public List<BookBean> apply(ResponseBody responseBody) throws Exception {
                                List<BookBean> bookList = new ArrayList<>();

                                // string() reads the whole body at once, and the body can be
                                // consumed only once.
                                String json = responseBody.string();
                                JSONObject jsonObject = new JSONObject(json);
                                int code = jsonObject.getInt("code");
                                // Only code 0 yields books; any other code gives an empty section
                                // for that group rather than an error.
                                if (code == 0) {
                                    String listString = jsonObject.getString("data");
                                    List<BookBean> dataList = new Gson().fromJson(listString, new TypeToken<List<BookBean>>() {
                                    }.getType());

                                    bookList.addAll(dataList);
                                }
                                return bookList;
                            }
                        });
                    }
                })
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<List<BookBean>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                        addDisposable(d);
                    }

                    @Override
                    public void onSuccess(List<List<BookBean>> bookLists) {

                        onBooksLoaded(bookLists);

                    }

                    @Override
                    public void onError(Throwable e) {

                        // A failure in any of the requests arrives here on the main thread and
                        // switches to the error view.
                        refreshLayout.showError();
                    }

                });
    }

    private void onBooksLoaded(List<List<BookBean>> bookLists) {

        // A null or empty outer list shows the empty state; inner lists that are empty still count
        // as content.
        if (bookLists != null && bookLists.size() != 0) {

            bookSections = bookLists;

            showBookList();
        } else {

            refreshLayout.showEmpty();
        }
    }

    /**
     * Builds new adapters on each successful load but reuses the same menuTitles and menuSelected
     * arrays, so the menu highlight carries over a reload.
     */
    private void showBookList() {

        menuAdapter = new MenuAdapter(getActivity(), menuTitles, menuSelected);

        menuListView.setAdapter(menuAdapter);

        sectionedAdapter = new ShelfPinnedAdapter(getActivity(), menuTitles, bookSections);

        bookListView.setAdapter(sectionedAdapter);

        /*****************
         * menuList 监听
         ******************/
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                autoSelectMenu = false;

                for (int i = 0; i < menuTitles.length; ++i) {
                    if (i == position) {
                        menuSelected[i] = true;
                    } else {
                        menuSelected[i] = false;
                    }
                }

                menuAdapter.notifyDataSetChanged();

                // Converts the tapped section to a flat list position by counting each earlier
                // section's rows plus one header row. For a tap on row 2 with 8 books in section 0
                // and 5 in section 1, the count is (8 + 1) + (5 + 1) = 15, which is the header row
                // of section 2.
                int count = 0;
                for (int i = 0; i < position; ++i) {
                    count += (sectionedAdapter.getChildrenCount(i) + 1);
                }

                // setSelection triggers onScroll, which leaves the tapped highlight in place
                // because autoSelectMenu is false; the pinned header currently drawn, if any, is
                // then hidden.
                bookListView.setSelection(count);
                if (bookListView.getmCurrentHeader() != null) {
                    bookListView.getmCurrentHeader().setVisibility(View.GONE);
                }
            }
        });

        /*****************
         * bookList 监听
         ***********************/
        bookListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Both belong to this listener and start at section 0, which matches the initial flag
            // in menuSelected.
            int lastSection = 0;
            int selectedSection = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                switch (scrollState) {
                    // Only the idle state acts: stopping on the last row moves the menu list to
                    // position 130, and stopping with row 0 first moves it back to row 0.
                    case SCROLL_STATE_FLING:
                        break;
                    case SCROLL_STATE_IDLE:
                        if (bookListView.getLastVisiblePosition() == bookListView.getCount() - 1) {
                            menuListView.setSelection(130);
                        }
                        if (bookListView.getFirstVisiblePosition() == 0) {
                            menuListView.setSelection(0);
                        }

                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Marks the section of the first visible row as the only selected menu entry, so
                // bookSections.size() must not exceed the eight flags of menuSelected. The menu is
                // redrawn only when that section changes, so scrolling within one section does no
                // adapter work.
                if (autoSelectMenu) {

                    for (int i = 0; i < bookSections.size(); ++i) {
                        if (i == sectionedAdapter.getSectionForPosition(bookListView.getFirstVisiblePosition())) {
                            menuSelected[i] = true;
                            selectedSection = i;
                        } else {
                            menuSelected[i] = false;
                        }
                    }

                    if (selectedSection != lastSection) {

                        menuAdapter.notifyDataSetChanged();

                        lastSection = selectedSection;
                    }
                } else {
                    // Uses up the flag cleared by a menu tap, so only the one onScroll after the
                    // tap is skipped.
                    autoSelectMenu = true;
                    lastSection = -1; // a menu tap moved the highlight: redraw on the next scroll
                }

            }
        });

        // Content is shown only after both adapters and listeners are in place.
        refreshLayout.showContent();

    }

}
