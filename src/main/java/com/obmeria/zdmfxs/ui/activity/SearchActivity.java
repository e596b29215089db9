/*
 * Search entry screen that shows hot search words fetched from a separate host. It opens
 * SearchResultActivity under the "key" extra with either a tapped hot word or the trimmed typed
 * text. Fetching hot words switches the shared RetrofitClient's base URL to the hot-words address.
 * The main server URL is restored only when the call completes, in the response and failure
 * callbacks alike.
 */
package com.obmeria.zdmfxs.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmeria.zdmfxs.R;
import com.obmeria.zdmfxs.utils.SettingsStore;
import com.obmeria.zdmfxs.network.RetrofitClient;
import com.obmeria.zdmfxs.ui.adapter.HotSearchAdapter;
import com.obmeria.zdmfxs.utils.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backButton;
    private TextView searchButton;
    private EditText searchEdit;
    private GridView hotWordGrid;
    private HotSearchAdapter hotWordAdapter;
    /**
     * Backs the grid adapter; filled only by loadHotWords and never cleared.
     */
    private List<String> hotWords = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        backButton = (ImageView) findViewById(R.id.iv_back);
        searchEdit = (EditText) findViewById(R.id.et_search);

        searchButton = (TextView) findViewById(R.id.tv_search);
        hotWordGrid = (GridView) findViewById(R.id.gridView);
        hotWordAdapter = new HotSearchAdapter(this, hotWords);
        hotWordGrid.setAdapter(hotWordAdapter);
        hotWordGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped word is also placed in the edit box, so it is still shown when the
                // user comes back to this screen.
                String hotWord = hotWords.get(position);
                searchEdit.setText(hotWord);
                hideKeyboard();
                Intent intent = new Intent(SearchActivity.this, SearchResultActivity.class);
                intent.putExtra("key",hotWord);
                startActivity(intent);
            }
        });
        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        loadHotWords();
    }

    private void loadHotWords() {
        // The base URL is switched before the service is obtained and the call is enqueued.
        RetrofitClient.getInstance().setBaseUrl(SettingsStore.getInstance().getHotWordsUrl());
        RetrofitClient.getInstance().getApiService().getHotWords().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // An error status has no body to read; it fails like an unreadable one.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    String result = response.body().string();
                    Log.e("result", result);
                    JSONObject resultJson = new JSONObject(result);
                    // Words are added only when "success" is true; each item in "data" contributes
                    // its "lname" string, in server order.
                    if (resultJson.getBoolean("success")) {
                        JSONArray data = resultJson.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject item = data.getJSONObject(i);
                            hotWords.add(item.getString("lname"));
                        }
                        hotWordAdapter.notifyDataSetChanged();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed after the try/catch so the main server URL is restored after a success,
                // an error status or a parse error.
                RetrofitClient.getInstance().setBaseUrl(SettingsStore.getInstance().getServerUrl());
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                // Restored here too, so a network failure also leaves the client pointed at the
                // main server.
                RetrofitClient.getInstance().setBaseUrl(SettingsStore.getInstance().getServerUrl());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_search:
                // Trimmed so that input made only of spaces counts as empty and shows the prompt
                // instead of starting a search.
                String key = searchEdit.getText().toString().trim();
                if(TextUtils.isEmpty(key)){
                    ToastUtils.show("请输入搜索内容！");
                }else{
                    hideKeyboard();
                    Intent intent = new Intent(this, SearchResultActivity.class);
                    intent.putExtra("key", key);
                    startActivity(intent);
                }
                break;
        }
    }

    //获取InputMethodManager，隐藏软键盘
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Returns early when no view has focus, because there is then no window token to hide the
        // keyboard from.
        if (imm.isActive()) {
            if (getCurrentFocus() == null || getCurrentFocus().getWindowToken() == null) {
                return;
            }
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
