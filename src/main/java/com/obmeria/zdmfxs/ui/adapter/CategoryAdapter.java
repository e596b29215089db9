/*
 * Backs the category grid with one cell per category, showing its name. The list is held as given,
 * so changes to it show once the adapter is notified, and cells are recycled through a ViewHolder
 * stored in each view's tag.
 */
package com.obmeria.zdmfxs.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obmeria.zdmfxs.R;
import com.obmeria.zdmfxs.model.bean.CategoryBean;

import java.util.List;

/**
 * Category grid cell showing the category name.
 */
public class CategoryAdapter extends BaseAdapter {

    private Context context;
    private List<CategoryBean> categories;

    public CategoryAdapter(Context context, List<CategoryBean> categories) {
        this.context = context;
        this.categories = categories;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Only a newly inflated cell gets a holder. A reused cell returns the one saved in its
        // tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_category, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The name is set on every call, because a recycled cell still shows the category it held
        // before.
        holder.name.setText(categories.get(position).getName());
        return convertView;
    }

    class ViewHolder {
        TextView name;

        public ViewHolder(View view) {
            name = (TextView) view.findViewById(R.id.tv_name);
        }
    }
}
