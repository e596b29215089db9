/*
 * Feeds a list one row per chapter, showing its title. The list passed in is kept rather than
 * copied, so changes to it appear after notifyDataSetChanged.
 */
package com.obmeria.zdmfxs.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obmeria.zdmfxs.R;
import com.obmeria.zdmfxs.model.bean.BookChapterBean;

import java.util.List;

/**
 * List adapter for the catalog: one row with each chapter's title.
 */
public class BookChapterAdapter extends BaseAdapter {

    private Context context;
    private List<BookChapterBean> chapters;

    public BookChapterAdapter(Context context, List<BookChapterBean> chapters) {
        this.context = context;
        this.chapters = chapters;
    }

    @Override
    public int getCount() {
        return chapters.size();
    }

    @Override
    public Object getItem(int position) {
        return chapters.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, not the chapter's id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused. Without a holder, the title view is looked up again on every
        // call.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_chapter, null);
        }
        TextView title = (TextView) convertView.findViewById(R.id.tv_chapter);
        title.setText(chapters.get(position).getTitle());
        return convertView;
    }
}
