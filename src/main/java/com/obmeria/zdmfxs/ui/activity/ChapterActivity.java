/*
 * Shows a book's chapter list and hands the tapped chapter's index back to the caller as an
 * activity result. The book comes in as a parcelable extra. Chapters come from the local database
 * first and are fetched from the server only when none are stored. The sort button reverses the
 * list that backs the adapter in place, so the reversed flag must always match the list order for
 * a tapped row to map back to its original index.
 */
package com.obmeria.zdmfxs.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obmeria.zdmfxs.R;
import com.obmeria.zdmfxs.db.BookDbManager;
import com.obmeria.zdmfxs.network.ApiRequests;
import com.obmeria.zdmfxs.network.ResponseCallback;
import com.obmeria.zdmfxs.network.ResponseSubscriber;
import com.obmeria.zdmfxs.model.bean.BookChapterBean;
import com.obmeria.zdmfxs.model.bean.CollBookBean;
import com.obmeria.zdmfxs.ui.adapter.BookChapterAdapter;
import com.obmeria.zdmfxs.ui.dialog.ToastDialog;
import com.obmeria.zdmfxs.utils.ToastUtils;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChapterActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backButton;
    private ImageView sortButton;
    private ListView chapterList;
    private BookChapterAdapter chapterAdapter;
    /**
     * Shared with the adapter by reference, so every change must be made to this same list and
     * followed by notifyDataSetChanged.
     */
    private List<BookChapterBean> chapters = new ArrayList<>();
    private CollBookBean collBook;
    private ToastDialog progressDialog;
    /**
     * True while chapters is in reverse order; only the sort button toggles it.
     */
    private boolean reversed = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chapter);
        // Read before the database lookup below, which needs the book's id; onCreate assumes the
        // extra is present.
        collBook = this.getIntent().getParcelableExtra("mCollBookBean");
        progressDialog = new ToastDialog(this);
        backButton = (ImageView) findViewById(R.id.iv_back);
        sortButton = (ImageView) findViewById(R.id.iv_sort);
        chapterList = (ListView) findViewById(R.id.listView);
        chapterAdapter = new BookChapterAdapter(this, chapters);
        chapterList.setAdapter(chapterAdapter);
        chapterList.setFastScrollEnabled(true);
        chapterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // While reversed, row p maps back to size - 1 - p in the original order; for
                // example, with 10 chapters, tapping row 0 returns 9.
                if (reversed) {
                    intent.putExtra("position", chapters.size() - 1 - position);
                } else {
                    intent.putExtra("position", position);
                }
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        backButton.setOnClickListener(this);
        sortButton.setOnClickListener(this);
        progressDialog.show();
        // Stored chapters take priority: the network is used only when the lookup gives null or an
        // empty list.
        List<BookChapterBean> dbChapters = BookDbManager.getInstance().getChapters(collBook.getId());
        if (dbChapters == null || dbChapters.size() == 0) {
            loadChapters();
        } else {
            chapters.addAll(dbChapters);
            chapterAdapter.notifyDataSetChanged();
            progressDialog.dismiss();
        }
    }


    private void loadChapters() {
        ApiRequests.loadChapterList("CViddBSsKbANJ0JiA4XnSqZ2vZZGVbXI0spig9YIDXRpVFu0gAuKxA==", collBook.getId(), collBook.getFlag(), new ResponseSubscriber(new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    // The "data" field is read as text and parsed by Gson into BookChapterBean
                    // items, which are appended to the shared list.
                    JSONObject json = new JSONObject(response);
                    String result = json.getString("data");
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass keeps the generic List<BookChapterBean>
                    // type, which Gson needs to build typed elements.
                    TypeToken<List<BookChapterBean>> typeToken = new TypeToken<List<BookChapterBean>>() {
                    };
                    chapters.addAll(gson.fromJson(result, typeToken.getType()));

                    chapterAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached after a successful parse or a JSONException alike.
                progressDialog.dismiss();
            }

            @Override
            public void onError(String message) {
                ToastUtils.show(message);
                progressDialog.dismiss();
            }

            @Override
            public void onSubscribe(Disposable d) {
                addDisposable(d);
            }
        }));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_sort:
                if (reversed) {
                    reversed = false;
                    sortButton.setImageResource(R.drawable.ico_mulu_xia);
                } else {
                    reversed = true;
                    sortButton.setImageResource(R.drawable.ico_mulu_shang);
                }
                // Reversing in place keeps the two orders exact mirrors, which the click mapping
                // depends on; the icon then shows the new direction.
                Collections.reverse(chapters);
                chapterAdapter.notifyDataSetChanged();
                break;
        }
    }
}
