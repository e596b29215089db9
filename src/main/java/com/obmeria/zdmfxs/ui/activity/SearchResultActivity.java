/*
 * Shows paged search results for the keyword passed in the "key" extra, with pull-to-refresh and
 * load-more. Refresh resets pageIndex to 1 and clears the list before loading. Load-more
 * increments pageIndex and appends the next page to the same list. Each response appends its
 * books, updates the empty-state image and ends both loading indicators. Tapping a result opens
 * BookDetailActivity with that book's id, and tapping the back icon or the search bar simply
 * finishes.
 */
package com.obmeria.zdmfxs.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.obmeria.zdmfxs.R;
import com.obmeria.zdmfxs.network.ResponseCallback;
import com.obmeria.zdmfxs.network.ResponseSubscriber;
import com.obmeria.zdmfxs.model.bean.BookBean;
import com.obmeria.zdmfxs.ui.adapter.SearchResultAdapter;
import com.obmeria.zdmfxs.utils.NetworkUtils;
import com.obmeria.zdmfxs.utils.ToastUtils;
import io.reactivex.disposables.Disposable;
import com.obmeria.zdmfxs.network.ApiRequests;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backButton;
    private ImageView noDataImage;
    private ImageView noNetImage;
    private ListView resultList;
    private SmartRefreshLayout refreshLayout;
    private SearchResultAdapter resultAdapter;
    private List<BookBean> books = new ArrayList<>();
    private LinearLayout searchLayout;
    private TextView searchText;
    /**
     * 1-based page number sent with each request; refresh, load-more and failed requests all move
     * it.
     */
    private int pageIndex = 1;
    /**
     * Number of books requested per page.
     */
    private int pageSize = 10;
    /**
     * Replaced in onCreate by the extra, which is null if the caller did not set it.
     */
    private String keyword = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        keyword = getIntent().getStringExtra("key");
        backButton = (ImageView) findViewById(R.id.iv_back);
        searchLayout = (LinearLayout) findViewById(R.id.layout_search);
        searchText = (TextView) findViewById(R.id.tv_search);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        resultList = (ListView) findViewById(R.id.listView);
        noDataImage = (ImageView) findViewById(R.id.iv_no_data);
        noNetImage = (ImageView) findViewById(R.id.iv_no_net);

        searchText.setText(keyword);
        resultAdapter = new SearchResultAdapter(this, books);
        resultList.setAdapter(resultAdapter);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // Clearing before the request leaves the list empty while page 1 loads.
                pageIndex = 1;
                books.clear();
                resultAdapter.notifyDataSetChanged();
                loadBooks(keyword);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // Incremented before the request; onError steps it back if the request fails.
                pageIndex++;
                loadBooks(keyword);
            }
        });

        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SearchResultActivity.this, BookDetailActivity.class);
                intent.putExtra("bookId", books.get(position).getId());
                startActivity(intent);
            }
        });
        backButton.setOnClickListener(this);
        searchLayout.setOnClickListener(this);

        // With no network at start, only the no-network image is shown and no request is made.
        if (NetworkUtils.isNetworkAvailable()) {
            refreshLayout.autoRefresh();
        } else {
            noNetImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // Tapping the search bar also just closes this screen, returning to the previous one.
            case R.id.layout_search:
                finish();
                break;
        }
    }

    private void loadBooks(String keyword) {
        ApiRequests.searchBooks("CViddBSsKbANJ0JiA4XnSqZ2vZZGVbXI0spig9YIDXRpVFu0gAuKxA==", keyword,
                pageIndex, pageSize, new ResponseSubscriber(new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    String result = json.getString("data");
                    Gson gson = new Gson();
                    TypeToken<List<BookBean>> typeToken = new TypeToken<List<BookBean>>() {
                    };
                    // Pages accumulate in request order, and the empty image depends on the whole
                    // list: a load-more that returns nothing keeps the earlier results and hides
                    // the image.
                    books.addAll(gson.fromJson(result, typeToken.getType()));
                    resultAdapter.notifyDataSetChanged();
                    if (books.size() > 0) {
                        noDataImage.setVisibility(View.GONE);
                    } else {
                        noDataImage.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.show(e.getMessage());
                }
                // Both indicators are ended because the same callback serves refresh and load-more
                // alike.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onError(String message) {
                ToastUtils.show(message);
                // A failed page is asked for again by the next load-more.
                if (pageIndex > 1) {
                    pageIndex--;
                }
                refreshLayout.finishRefresh();
                // As on success, both indicators are ended whichever action started the request.
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onSubscribe(Disposable d) {
                addDisposable(d);
            }
        }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
