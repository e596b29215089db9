/*
 * Shows a store page of five grids and one list, each filled from a separate request made for one
 * of six fixed group ids. onCreateView finds the views and makes a tap on any of them open
 * BookDetailActivity with that book's id. It also hooks the reload action to loadBooks, shows the
 * loading state and starts the first load. loadBooks runs the six requests one after another on an
 * io thread and collects the parsed book lists in request order. handleBooks and bindAdapters then
 * fill the views on the main thread, so each section's place in the result is fixed by the order
 * of the ids.
 */
package com.obmeria.zdmfxs.ui.fragment;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obmeria.zdmfxs.R;
import com.obmeria.zdmfxs.network.RetrofitClient;
import com.obmeria.zdmfxs.model.bean.BookBean;
import com.obmeria.zdmfxs.ui.adapter.BookStore1Adapter;
import com.obmeria.zdmfxs.ui.adapter.BookStore2Adapter;
import com.obmeria.zdmfxs.ui.activity.BookDetailActivity;
import com.obmeria.zdmfxs.widgets.MyGridView;
import com.obmeria.zdmfxs.widgets.MyListView;
import com.obmeria.zdmfxs.widgets.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * 书店女频界面
 **/
public class StoreNvFragment extends BaseFragment {

    /**
     * Switches the page between loading, error, empty and content states, and calls back into
     * loadBooks when a reload is asked for.
     */
    private RefreshLayout refreshLayout;
    private MyGridView firstGrid;
    private BookStore1Adapter firstAdapter;
    private MyGridView secondGrid;
    private BookStore1Adapter secondAdapter;
    private MyGridView thirdGrid;
    private BookStore1Adapter thirdAdapter;
    private MyGridView fourthGrid;
    private BookStore1Adapter fourthAdapter;
    private MyGridView fifthGrid;
    private BookStore1Adapter fifthAdapter;
    private MyListView listView;
    private BookStore2Adapter listAdapter;

    /**
     * Backing lists read by both the adapters and the click handlers; each field keeps the same
     * list object for the fragment's life, and bindAdapters only clears and refills it.
     */
    private List<BookBean> firstBooks = new ArrayList<>();
    private List<BookBean> secondBooks = new ArrayList<>();
    private List<BookBean> thirdBooks = new ArrayList<>();
    private List<BookBean> fourthBooks = new ArrayList<>();
    private List<BookBean> fifthBooks = new ArrayList<>();
    private List<BookBean> listBooks = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so no layout params from the container are applied to the
        // root; the fragment attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_store_nv, null);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        firstGrid = view.findViewById(R.id.gridView1);
        secondGrid = view.findViewById(R.id.gridView2);
        thirdGrid = view.findViewById(R.id.gridView3);
        fourthGrid = view.findViewById(R.id.gridView4);
        fifthGrid = view.findViewById(R.id.gridView5);
        listView = view.findViewById(R.id.listView6);

        // The tapped position indexes straight into firstBooks, which holds the same items this
        // grid's adapter draws.
        firstGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), BookDetailActivity.class);
                // The detail screen receives the book under the "bookId" extra; the other five
                // handlers below pass it under the same key.
                intent.putExtra("bookId", firstBooks.get(position).getId());
                startActivity(intent);
            }
        });

        secondGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), BookDetailActivity.class);
                intent.putExtra("bookId", secondBooks.get(position).getId());
                startActivity(intent);
            }
        });

        thirdGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), BookDetailActivity.class);
                intent.putExtra("bookId", thirdBooks.get(position).getId());
                startActivity(intent);
            }
        });

        fourthGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), BookDetailActivity.class);
                intent.putExtra("bookId", fourthBooks.get(position).getId());
                startActivity(intent);
            }
        });

        fifthGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), BookDetailActivity.class);
                intent.putExtra("bookId", fifthBooks.get(position).getId());
                startActivity(intent);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), BookDetailActivity.class);
                intent.putExtra("bookId", listBooks.get(position).getId());
                startActivity(intent);
            }
        });

        // Reloading runs the whole six-request load again, and on success every section is
        // rebound, not just the one that failed.
        refreshLayout.setOnReloadingListener(new RefreshLayout.OnReloadListener() {
            @Override
            public void onReload() {
                loadBooks();
            }
        });

        // The loading state goes up before the request starts; onSuccess, via handleBooks, or
        // onError replaces it later.
        refreshLayout.showLoading();
        loadBooks();
        return view;
    }

    private void loadBooks() {
        // The six group ids in the order bindAdapters reads them: the first five feed gridView1 to
        // gridView5 and the sixth feeds listView6. concatMap subscribes to each request only after
        // the previous one completes, so results arrive in this order.
        Observable.fromArray("13", "14", "15", "16", "17", "18")
                .concatMap(new Function<String, ObservableSource<List<BookBean>>>() {
                    @Override
                    public ObservableSource<List<BookBean>> apply(String groupId) throws Exception {
                        // Every request sends the same fixed string and the count 8; only the
                        // group id changes.
                        return RetrofitClient.getInstance().getApiService()
                                .getBooks("CViddBSsKbANJ0JiA4XnSqZ2vZZGVbXI0spig9YIDXRpVFu0gAuKxA==", groupId, 8)
                                .map(new Function<ResponseBody, List<BookBean>>() {
                                    @Override
                                    public List<BookBean> apply(ResponseBody responseBody) throws Exception {
                                        // A response whose code is not 0 yields an empty list
                                        // instead of an error, so that section shows no books
                                        // while the others still bind.
                                        List<BookBean> books = new ArrayList<>();
                                        // Reads the whole body into memory; this happens on the io
                                        // thread chosen by subscribeOn below.
                                        String json = responseBody.string();
                                        JSONObject jsonObject = new JSONObject(json);
                                        // getInt throws if "code" is missing or not a number,
                                        // which fails the whole chain and lands in onError.
                                        if (jsonObject.getInt("code") == 0) {
                                            String data = jsonObject.getString("data");
                                            // TypeToken carries the element type that a plain List
                                            // class would lose to erasure, so Gson builds BookBean
                                            // objects.
                                            books.addAll(new Gson().fromJson(data, new TypeToken<List<BookBean>>() {
                                            }.getType()));
                                        }
                                        return books;
                                    }
                                });
                    }
                }).toList().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<List<BookBean>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Registers the subscription through BaseFragment's addDisposable.
                        addDisposable(d);
                    }

                    @Override
                    public void onSuccess(List<List<BookBean>> lists) {
                        // toList emits once, after all six requests finish, with one book list per
                        // group id in request order.
                        handleBooks(lists);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any failed request or parse error ends the whole load, so no section is
                        // updated and the error state is shown.
                        refreshLayout.showError();
                    }
                });
    }

    private void handleBooks(List<List<BookBean>> lists) {
        // A null or empty result shows the empty state and leaves the views as they were.
        if (lists == null || lists.size() == 0) {
            refreshLayout.showEmpty();
            return;
        }
        bindAdapters(lists);
    }

    private void bindAdapters(List<List<BookBean>> lists) {
        // Each load's books replace those in the field list that the click handlers read, so a
        // tapped position maps to the same book the adapter shows.
        firstBooks.clear();
        firstBooks.addAll(lists.get(0));
        // A fresh adapter over the refilled list is set on each load, so the grid redraws from the
        // new items.
        firstAdapter = new BookStore1Adapter(getActivity(), firstBooks);
        firstGrid.setAdapter(firstAdapter);
        secondBooks.clear();
        secondBooks.addAll(lists.get(1));
        secondAdapter = new BookStore1Adapter(getActivity(), secondBooks);
        secondGrid.setAdapter(secondAdapter);
        thirdBooks.clear();
        thirdBooks.addAll(lists.get(2));
        thirdAdapter = new BookStore1Adapter(getActivity(), thirdBooks);
        thirdGrid.setAdapter(thirdAdapter);
        fourthBooks.clear();
        fourthBooks.addAll(lists.get(3));
        fourthAdapter = new BookStore1Adapter(getActivity(), fourthBooks);
        fourthGrid.setAdapter(fourthAdapter);
        fifthBooks.clear();
        fifthBooks.addAll(lists.get(4));
        fifthAdapter = new BookStore1Adapter(getActivity(), fifthBooks);
        fifthGrid.setAdapter(fifthAdapter);
        listBooks.clear();
        // Index 5 holds the sixth group id's books, which go to the list view through
        // BookStore2Adapter rather than a grid adapter.
        listBooks.addAll(lists.get(5));
        listAdapter = new BookStore2Adapter(getActivity(), listBooks);
        listView.setAdapter(listAdapter);
        // Content is revealed only after all six views have their adapters, so the page never
        // shows a half-bound state.
        refreshLayout.showContent();
    }
}
