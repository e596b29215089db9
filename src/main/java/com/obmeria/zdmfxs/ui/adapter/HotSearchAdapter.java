/*
 * Backs the hot search grid with one cell per word, taken from the list it is given without
 * copying. Cells are recycled through a ViewHolder stored in each view's tag, and every call sets
 * the cell's word.
 */
package com.obmeria.zdmfxs.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obmeria.zdmfxs.R;

import java.util.List;

/**
 * Hot search grid cell showing one hot word.
 */
public class HotSearchAdapter extends BaseAdapter {

    private Context context;
    private List<String> words;

    public HotSearchAdapter(Context context, List<String> words) {
        this.context = context;
        this.words = words;
    }

    @Override
    public int getCount() {
        return words.size();
    }

    @Override
    public Object getItem(int position) {
        return words.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // A new cell is inflated and its holder kept in the tag. Reused cells read the holder
            // back.
            convertView = View.inflate(context, R.layout.item_hot_search, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The word is set on every call, so a recycled cell does not keep the word it showed
        // before.
        holder.word.setText(words.get(position));
        return convertView;
    }

    class ViewHolder {
        TextView word;

        public ViewHolder(View view) {
            word = (TextView) view.findViewById(R.id.tv_name);
        }
    }
}
