/*
 * Builds a store page from six book categories shown in five grids and one list, fetched as groups
 * "7" to "12". onCreateView finds the views and wires the click and reload handlers, then starts
 * loadBooks. loadBooks fetches the categories one after another on an IO thread and collects them
 * into one list of six lists. handleBooks and showBooks then run on the main thread. Each result
 * is copied into a field list that backs both an adapter and that view's click handler.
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

public class StoreNanFragment extends BaseFragment {

    /**
     * Switches the page between its loading, error, empty and content states; loadBooks and
     * showBooks drive it.
     */
    private RefreshLayout refreshLayout;

    private MyGridView bookGrid1;
    private BookStore1Adapter adapter1;

    private MyGridView bookGrid2;
    private BookStore1Adapter adapter2;

    private MyGridView bookGrid3;
    private BookStore1Adapter adapter3;

    private MyGridView bookGrid4;
    private BookStore1Adapter adapter4;

    private MyGridView bookGrid5;
    private BookStore1Adapter adapter5;

    private MyListView bookListView6;
    private BookStore2Adapter adapter6;

    /**
     * Each list is handed to an adapter and is also read by that view's click handler, so a
     * clicked position indexes the same book the adapter shows.
     */
    private List<BookBean> books1 = new ArrayList<>();
    private List<BookBean> books2 = new ArrayList<>();
    private List<BookBean> books3 = new ArrayList<>();
    private List<BookBean> books4 = new ArrayList<>();
    private List<BookBean> books5 = new ArrayList<>();
    private List<BookBean> books6 = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // No parent is passed, so the layout's root is inflated without the container's layout
        // params.
        View view = inflater.inflate(R.layout.fragment_store_nan, null);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        bookGrid1 = view.findViewById(R.id.gridView1);
        bookGrid2 = view.findViewById(R.id.gridView2);
        bookGrid3 = view.findViewById(R.id.gridView3);
        bookGrid4 = view.findViewById(R.id.gridView4);
        bookGrid5 = view.findViewById(R.id.gridView5);
        bookListView6 = view.findViewById(R.id.listView6);

        // Opens the detail screen for the clicked book of the first category, passing its id under
        // the "bookId" extra.
        bookGrid1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), BookDetailActivity.class);
                intent.putExtra("bookId",books1.get(position).getId());
                startActivity(intent);
            }
        });
        bookGrid2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), BookDetailActivity.class);
                intent.putExtra("bookId",books2.get(position).getId());
                startActivity(intent);
            }
        });
        bookGrid3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), BookDetailActivity.class);
                intent.putExtra("bookId",books3.get(position).getId());
                startActivity(intent);
            }
        });
        bookGrid4.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), BookDetailActivity.class);
                intent.putExtra("bookId",books4.get(position).getId());
                startActivity(intent);
            }
        });
        bookGrid5.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), BookDetailActivity.class);
                intent.putExtra("bookId",books5.get(position).getId());
                startActivity(intent);
            }
        });
        bookListView6.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), BookDetailActivity.class);
                intent.putExtra("bookId",books6.get(position).getId());
                startActivity(intent);
            }
        });

        // A reload request runs the whole fetch again and rebuilds every view from the new
        // results.
        refreshLayout.setOnReloadingListener(new RefreshLayout.OnReloadListener() {
            @Override
            public void onReload() {
                loadBooks();
            }
        });

        // Loading is shown before the first fetch; onSuccess or onError later replaces it.
        refreshLayout.showLoading();
        loadBooks();

        return view;
    }

    // One request per category, run in order so the results keep the category order.
    private void loadBooks(){
        // concatMap runs each group's request only after the previous one completes, and toList
        // emits once at the end. Index 0 then holds group "7" and index 5 holds group "12".
        Observable.fromArray("7", "8", "9", "10", "11", "12")
                .concatMap(new Function<String, ObservableSource<List<BookBean>>>() {
                    @Override
                    public ObservableSource<List<BookBean>> apply(String groupId) throws Exception {
                        // Each request passes a fixed string, the group id and 8; the raw body is
                        // parsed below.
                        return RetrofitClient.getInstance().getApiService().getBooks("CViddBSsKbANJ0JiA4XnSqZ2vZZGVbXI0spig9YIDXRpVFu0gAuKxA==",groupId,8)
                                .map(new Function<ResponseBody, List<BookBean>>() {
                                    @Override
                                    public List<BookBean> apply(ResponseBody responseBody) throws Exception {
                                        // Starting from an empty list means a reply whose "code"
                                        // is not 0 gives an empty category rather than an error.
                                        List<BookBean> results = new ArrayList<>();
                                        String str =responseBody.string();
                                        JSONObject json = new JSONObject(str);
                                        if (json.getInt("code") == 0){
                                            String data = json.getString("data");
                                            // The "data" field is read as a string and parsed by
                                            // Gson into a list of BookBean.
                                            results.addAll(new Gson().fromJson(data,new TypeToken<List<BookBean>>(){}.getType()));
                                        }
                                        return results;
                                    }
                                });
                    }
                }).toList().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<List<List<BookBean>>>() {
            @Override
            public void onSubscribe(Disposable d) {
                // The subscription goes to the base class through addDisposable.
                addDisposable(d);
            }

            @Override
            public void onSuccess(List<List<BookBean>> books) {
                // Runs on the main thread because of observeOn, so the view updates made here are
                // on that thread.
                handleBooks(books);
            }

            @Override
            public void onError(Throwable e) {
                // A network failure, or a body that is not JSON or lacks "code", ends the whole
                // chain, so no category from this load is shown. Views keep what an earlier load
                // bound.
                refreshLayout.showError();
            }
        });
    }

    private void handleBooks(List<List<BookBean>> books){
        // The empty state is chosen only when the collected list is null or empty; six empty
        // categories still go to showBooks.
        if (books==null || books.size()==0){
            refreshLayout.showEmpty();
        }else{
            showBooks(books);
        }
    }

    /**
     * Binds the six results in fetch order: indexes 0 to 4 feed grids 1 to 5 and index 5 feeds the
     * list. Clearing first makes each load replace the previous one.
     */
    private void showBooks(List<List<BookBean>> books){
        books1.clear();
        books1.addAll(books.get(0));
        // A new adapter is built on every load, so each view is rebound to the refilled list.
        adapter1 = new BookStore1Adapter(getActivity(),books1);
        bookGrid1.setAdapter(adapter1);

        books2.clear();
        books2.addAll(books.get(1));
        adapter2 = new BookStore1Adapter(getActivity(),books2);
        bookGrid2.setAdapter(adapter2);

        books3.clear();
        books3.addAll(books.get(2));
        adapter3 = new BookStore1Adapter(getActivity(),books3);
        bookGrid3.setAdapter(adapter3);

        books4.clear();
        books4.addAll(books.get(3));
        adapter4 = new BookStore1Adapter(getActivity(),books4);
        bookGrid4.setAdapter(adapter4);

        books5.clear();
        books5.addAll(books.get(4));
        adapter5 = new BookStore1Adapter(getActivity(),books5);
        bookGrid5.setAdapter(adapter5);

        books6.clear();
        books6.addAll(books.get(5));
        // The last category uses BookStore2Adapter in a list view instead of the grid adapter.
        adapter6 = new BookStore2Adapter(getActivity(),books6);
        bookListView6.setAdapter(adapter6);

        // Content is shown only after all six views are bound.
        refreshLayout.showContent();
    }

}
