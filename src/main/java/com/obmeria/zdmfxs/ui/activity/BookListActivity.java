/*
 * Shows a paged list of books for the category id and title passed in the launching intent, and
 * opens a book's detail screen when an entry is tapped. SmartRefreshLayout drives the loading:
 * pull-to-refresh resets to page 1 and clears the list, load-more moves to the next page, and both
 * call loadBooks. loadBooks appends the fetched page to the list shared with the adapter. onCreate
 * ends with autoRefresh, so the first page loads through the same refresh path.
 */
package com.obmeria.zdmfxs.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.obmeria.zdmfxs.R;
import com.obmeria.zdmfxs.network.ApiRequests;
import com.obmeria.zdmfxs.network.ResponseCallback;
import com.obmeria.zdmfxs.network.ResponseSubscriber;
import com.obmeria.zdmfxs.model.bean.BookBean;
import com.obmeria.zdmfxs.ui.adapter.SearchResultAdapter;
import com.obmeria.zdmfxs.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BookListActivity extends BaseActivity {
    private ImageView backButton;
    private TextView titleText;
    private SmartRefreshLayout smartRefreshLayout;
    private ListView listView;
    private ImageView noDataImage;

    private String title;
    private String cid;
    private List<BookBean> books = new ArrayList<>();
    private SearchResultAdapter bookAdapter;

    /**
     * Page counter starting at 1; refresh sets it to 1, load-more increments it, and a failed
     * later page steps it back.
     */
    private int pageIndex = 1;
    private int pageSize = 10;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_list);
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        cid = intent.getStringExtra("cid");
        
        backButton = (ImageView) findViewById(R.id.iv_back);
        titleText = (TextView) findViewById(R.id.tv_title);
        smartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        listView = (ListView) findViewById(R.id.listView);
        noDataImage = (ImageView) findViewById(R.id.iv_no_data);
        
        titleText.setText(title);

        bookAdapter = new SearchResultAdapter(this, books);
        listView.setAdapter(bookAdapter);
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // The list is cleared before the request, so it shows empty until the first page
                // arrives.
                pageIndex = 1;
                books.clear();
                bookAdapter.notifyDataSetChanged();
                loadBooks();
            }
        });

        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                pageIndex++;
                loadBooks();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(BookListActivity.this, BookDetailActivity.class);
                intent.putExtra("bookId", books.get(position).getId());
                startActivity(intent);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        smartRefreshLayout.autoRefresh();
    }

    /**
     * Requests page pageIndex of pageSize books for cid, then parses the data object's "list"
     * member and appends it, so each page adds to the pages already loaded.
     */
    private void loadBooks() {
        ApiRequests.loadClassifyList("CViddBSsKbANJ0JiA4XnSqZ2vZZGVbXI0spig9YIDXRpVFu0gAuKxA==", cid, 0, 2, pageIndex, pageSize, new ResponseSubscriber(new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject data = jsonObject.getJSONObject("data");
                    String list = data.getString("list");
                    Gson gson = new Gson();
                    TypeToken<List<BookBean>> typeToken = new TypeToken<List<BookBean>>() {
                    };
                    books.addAll(gson.fromJson(list, typeToken.getType()));
                    bookAdapter.notifyDataSetChanged();
                    
                    // The no-data image shows only when no book has been loaded across all pages.
                    if (books.size() > 0) {
                        noDataImage.setVisibility(View.GONE);
                    } else {
                        noDataImage.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.show(e.getMessage());
                }

                // Both finish calls run whichever gesture started the load, so either spinner
                // stops.
                smartRefreshLayout.finishRefresh();
                smartRefreshLayout.finishLoadMore();
            }

            @Override
            public void onError(String errorMsg) {
                ToastUtils.show(errorMsg);
                // A failed page is asked for again by the next load-more.
                if (pageIndex > 1) {
                    // For example, a failed page 3 steps pageIndex back to 2, and the next
                    // load-more increments it to 3 again; page 1 is never stepped below 1.
                    pageIndex--;
                }
                smartRefreshLayout.finishRefresh();
                smartRefreshLayout.finishLoadMore();
            }

            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {
                addDisposable(d);
            }
        }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
