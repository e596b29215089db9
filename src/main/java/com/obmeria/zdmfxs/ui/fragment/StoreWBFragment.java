/*
 * Shows a store page of five grids and one list, filled from six requests, one per fixed group id.
 * onCreateView binds the views and makes each tap open BookDetailActivity with the tapped book's
 * id. It also registers loadBooks as the reload action and starts the first load behind a loading
 * state. loadBooks fetches the six groups in sequence off the main thread, turns each response
 * into a book list, and hands all six lists to handleBooks on the main thread. bindAdapters then
 * puts list i into view i, so the ids' order decides which section shows which group.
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
 * 书店完本界面
 **/
public class StoreWBFragment extends BaseFragment {

    /**
     * State view wrapping the page; it swaps among loading, error, empty and content, and its
     * reload callback restarts loadBooks.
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
     * Lists shared by the adapters and the click handlers; they are refilled in place on each
     * load, never reassigned.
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
        // Root inflated without a parent, so layout params from the container are not applied to
        // it.
        View view = inflater.inflate(R.layout.fragment_store_wb, null);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        firstGrid = view.findViewById(R.id.gridView1);
        secondGrid = view.findViewById(R.id.gridView2);
        thirdGrid = view.findViewById(R.id.gridView3);
        fourthGrid = view.findViewById(R.id.gridView4);
        fifthGrid = view.findViewById(R.id.gridView5);
        listView = view.findViewById(R.id.listView6);

        // The tapped position is used directly as an index into firstBooks, the same list this
        // grid's adapter displays.
        firstGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), BookDetailActivity.class);
                // The book's id is sent to the detail screen under the "bookId" extra, the key
                // every handler here uses.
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

        // The list view's taps go through listBooks, filled from the sixth request's results.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), BookDetailActivity.class);
                intent.putExtra("bookId", listBooks.get(position).getId());
                startActivity(intent);
            }
        });

        // A reload repeats all six requests and rebinds every section from the new results.
        refreshLayout.setOnReloadingListener(new RefreshLayout.OnReloadListener() {
            @Override
            public void onReload() {
                loadBooks();
            }
        });

        // Loading is shown first; handleBooks or onError later switches the state.
        refreshLayout.showLoading();
        loadBooks();
        return view;
    }

    private void loadBooks() {
        // Six group ids; concatMap waits for each request to complete before starting the next, so
        // results keep this order, which bindAdapters relies on to put each group in its view.
        Observable.fromArray("19", "20", "21", "22", "23", "24")
                .concatMap(new Function<String, ObservableSource<List<BookBean>>>() {
                    @Override
                    public ObservableSource<List<BookBean>> apply(String groupId) throws Exception {
                        // Each request differs only by group id; the fixed string and the count of
                        // 8 are the same for all six.
                        return RetrofitClient.getInstance().getApiService()
                                .getBooks("CViddBSsKbANJ0JiA4XnSqZ2vZZGVbXI0spig9YIDXRpVFu0gAuKxA==", groupId, 8)
                                .map(new Function<ResponseBody, List<BookBean>>() {
                                    @Override
                                    public List<BookBean> apply(ResponseBody responseBody) throws Exception {
                                        // Starts empty so a response whose code is not 0 becomes
                                        // an empty section instead of an error.
                                        List<BookBean> books = new ArrayList<>();
                                        // The body is read fully into a string on the io thread
                                        // set by subscribeOn.
                                        String json = responseBody.string();
                                        JSONObject jsonObject = new JSONObject(json);
                                        // A missing or non-numeric "code" makes getInt throw,
                                        // failing the entire load.
                                        if (jsonObject.getInt("code") == 0) {
                                            String data = jsonObject.getString("data");
                                            // The "data" field is taken as a JSON string and
                                            // parsed by Gson into BookBean objects using the
                                            // TypeToken's element type.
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
                        // The subscription is passed to BaseFragment's addDisposable.
                        addDisposable(d);
                    }

                    @Override
                    public void onSuccess(List<List<BookBean>> lists) {
                        // Called once with all six lists, after the last request finishes.
                        handleBooks(lists);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure in any single request or parse means no section is updated and
                        // the error state is shown.
                        refreshLayout.showError();
                    }
                });
    }

    private void handleBooks(List<List<BookBean>> lists) {
        // Null or no lists leaves the previous views untouched and shows the empty state.
        if (lists == null || lists.size() == 0) {
            refreshLayout.showEmpty();
            return;
        }
        bindAdapters(lists);
    }

    private void bindAdapters(List<List<BookBean>> lists) {
        // Refilling the field list in place keeps the click handlers, which read the field, in
        // step with the new adapter's items.
        firstBooks.clear();
        firstBooks.addAll(lists.get(0));
        // A new adapter per load makes the grid redraw from the refilled list.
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
        listBooks.addAll(lists.get(5));
        // The sixth group uses BookStore2Adapter in a list view, unlike the five grids above.
        listAdapter = new BookStore2Adapter(getActivity(), listBooks);
        listView.setAdapter(listAdapter);
        // Content appears only once all six views are bound.
        refreshLayout.showContent();
    }
}
