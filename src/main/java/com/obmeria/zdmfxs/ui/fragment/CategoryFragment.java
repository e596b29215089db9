/*
 * Shows a grid of categories for one of two channels, 1 or 2, chosen by two tabs, and opens
 * BookListActivity for a tapped category. Each load runs at start and on each tab click. It shows
 * a loading dialog, empties the shared category list, requests the channel's categories and parses
 * the response's data array into that list. The channel field holds the current tab's value, and
 * the dialog is dismissed on both success and error.
 */
package com.obmeria.zdmfxs.ui.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obmeria.zdmfxs.R;
import com.obmeria.zdmfxs.model.bean.CategoryBean;
import com.obmeria.zdmfxs.network.ApiRequests;
import com.obmeria.zdmfxs.network.ResponseCallback;
import com.obmeria.zdmfxs.network.ResponseSubscriber;
import com.obmeria.zdmfxs.ui.adapter.CategoryAdapter;
import com.obmeria.zdmfxs.ui.activity.BookListActivity;
import com.obmeria.zdmfxs.ui.activity.SearchActivity;
import com.obmeria.zdmfxs.ui.dialog.ToastDialog;
import com.obmeria.zdmfxs.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 分类
 */

public class CategoryFragment extends BaseFragment {

    private ImageView searchButton;

    private RelativeLayout nanTabLayout;

    private TextView nanTabText;

    private View nanTabIndicator;

    private RelativeLayout nvTabLayout;

    private TextView nvTabText;

    private View nvTabIndicator;

    private GridView categoryGrid;

    /**
     * Backs the grid adapter and is changed only in place, by clear and addAll, each followed by
     * notifyDataSetChanged; the item click reads from it by position.
     */
    private List<CategoryBean> categories = new ArrayList<>();

    private CategoryAdapter categoryAdapter;

    //加载中对话框
    private ToastDialog loadingDialog;

    /**
     * 1 for the first tab and 2 for the second; it starts at 1, which matches the first load in
     * onCreateView.
     */
    private int channel = 1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_category, null);

        loadingDialog = new ToastDialog(getActivity());

        searchButton = (ImageView) view.findViewById(R.id.iv_search);

        nanTabLayout = (RelativeLayout) view.findViewById(R.id.layout_tab_nan);

        nvTabLayout = (RelativeLayout) view.findViewById(R.id.layout_tab_nv);

        nanTabText = (TextView) view.findViewById(R.id.tv_tab_nan);

        nvTabText = (TextView) view.findViewById(R.id.tv_tab_nv);

        nanTabIndicator = view.findViewById(R.id.indicator_tab_nan);

        nvTabIndicator = view.findViewById(R.id.indicator_tab_nv);

        categoryGrid = (GridView) view.findViewById(R.id.gridView);

        categoryAdapter = new CategoryAdapter(getActivity(), categories);

        categoryGrid.setAdapter(categoryAdapter);

        categoryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(getActivity(), BookListActivity.class);

                // position indexes categories directly, so the list must match what the adapter
                // shows; the category's name and id travel to BookListActivity as the title and
                // cid extras.
                CategoryBean category = categories.get(position);

                intent.putExtra("title", category.getName());

                intent.putExtra("cid", category.getId());

                startActivity(intent);
            }
        });

        nanTabLayout.setOnClickListener(tabClickListener);
        nvTabLayout.setOnClickListener(tabClickListener);

        //搜索
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                startActivity(intent);
            }
        });

        loadCategories(channel);

        return view;
    }

    //tab点击监听
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        // Clears the bold text and indicators of both tabs, then marks the clicked one, sets
        // channel and reloads; a click on the tab that is already active reloads it too. GONE
        // removes each hidden indicator from the layout.
        @Override
        public void onClick(View v) {

            nanTabText.setTypeface(Typeface.DEFAULT);
            nvTabText.setTypeface(Typeface.DEFAULT);

            nanTabIndicator.setVisibility(View.GONE);
            nvTabIndicator.setVisibility(View.GONE);

            switch (v.getId()) {
                case R.id.layout_tab_nan:   //男生

                    nanTabText.setTypeface(Typeface.DEFAULT_BOLD);
                    nanTabIndicator.setVisibility(View.VISIBLE);

                    channel = 1;

                    loadCategories(channel);
                    break;

                case R.id.layout_tab_nv:    //女生

                    nvTabText.setTypeface(Typeface.DEFAULT_BOLD);
                    nvTabIndicator.setVisibility(View.VISIBLE);

                    channel = 2;

                    loadCategories(channel);
                    break;
            }
        }
    };

    //加载数据
    private void loadCategories(int channel) {

        //显示对话框
        loadingDialog.show();

        //清空已有数据
        categories.clear();
        // The grid is emptied before the request, so it shows nothing while the request runs and
        // the new list is not appended after the previous channel's.
        categoryAdapter.notifyDataSetChanged();

        //加载分类列表
        ApiRequests.loadChannel("CViddBSsKbANJ0JiA4XnSqZ2vZZGVbXI0spig9YIDXRpVFu0gAuKxA==", channel, new ResponseSubscriber(new ResponseCallback() {
            @Override
            public void onSuccess(String json) {

                try {
                    // The body must be a JSON object whose data field holds the category array; a
                    // missing data field throws JSONException, which is caught and shown as a
                    // toast, and the grid stays empty.
                    JSONObject jsonObject = new JSONObject(json);
                    String jsonString = jsonObject.getString("data");
                    List<CategoryBean> dataList = new Gson().fromJson(jsonString, new TypeToken<List<CategoryBean>>() {
                    }.getType());
                    // Appends to the list that was cleared at the start of this load, then redraws
                    // the grid.
                    categories.addAll(dataList);
                    categoryAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.show(e.getMessage());
                }

                //隐藏对话框
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onError(String msg) {

                // An error only toasts the message; the grid stays empty because the list was
                // cleared before the request.
                ToastUtils.show(msg);

                //隐藏对话框
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onSubscribe(Disposable d) {
                // Hands the subscription to addDisposable from BaseFragment.
                addDisposable(d);
            }
        }));
    }

}
