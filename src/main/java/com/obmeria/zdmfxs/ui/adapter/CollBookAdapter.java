/*
 * Backs the shelf grid from the list it is given, drawing each book's cover, title and update
 * mark. In edit mode it also asks the fragment set through setFragment for the checked state of
 * each position and shows the matching mark. Switching modes with setEditMode redraws every cell.
 * Cells are recycled through a ViewHolder kept in each view's tag.
 */
package com.obmeria.zdmfxs.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obmeria.zdmfxs.R;
import com.obmeria.zdmfxs.model.bean.CollBookBean;
import com.obmeria.zdmfxs.ui.fragment.BookSelfFragment;
import com.obmeria.zdmfxs.utils.SettingsStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid adapter for the shelf: cover, title and update mark of each book, plus the selection mark,
 * which in edit mode follows the fragment's checked state for that position.
 */
public class CollBookAdapter extends BaseAdapter {

    private Context context;
    private List<CollBookBean> books;
    /**
     * Has to be set before edit mode is turned on, because getView reads the checked states from
     * it only in edit mode.
     */
    private BookSelfFragment fragment;
    private boolean editMode;

    public CollBookAdapter(Context context, List<CollBookBean> books) {
        this.context = context;
        this.books = books;
    }

    public void setFragment(BookSelfFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Notifying the adapter makes every visible cell redraw, so the marks appear or disappear at
     * once.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return books.size();
    }

    @Override
    public Object getItem(int position) {
        return books.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_coll_book, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CollBookBean book = books.get(position);
        // The cover comes from the server base URL plus the book's image path, with the default
        // cover while it loads and when it fails.
        Glide.with(context).load(SettingsStore.getInstance().getServerUrl() + book.getLocal_image())
                .placeholder(R.drawable.book_default).error(R.drawable.book_default).into(holder.cover);
        holder.title.setText(book.getTitle());
        // The update mark is shown only for books flagged as updated, and hidden again on recycled
        // cells.
        holder.update.setVisibility(book.getIsUpdate() ? View.VISIBLE : View.GONE);
        if (editMode) {
            // The fragment fills its checked states while entering edit mode, so a position may
            // not have its flag yet.
            ArrayList<Boolean> checkedStates = fragment.getCheckedStates();
            // Reads past the end of the list count as unchecked. For example, with 3 flags,
            // position 5 shows the empty mark instead of throwing.
            boolean checked = position < checkedStates.size() && checkedStates.get(position);
            holder.checked.setImageResource(checked ? R.drawable.ico_xuanzhong : R.drawable.ico_weixuan);
            holder.checked.setVisibility(View.VISIBLE);
        } else {
            // Outside edit mode the mark is hidden, so a cell recycled from edit mode loses it.
            holder.checked.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView cover, checked;
        TextView title, update;

        public ViewHolder(View view) {
            cover = (ImageView) view.findViewById(R.id.iv_cover);
            checked = (ImageView) view.findViewById(R.id.iv_checked);
            title = (TextView) view.findViewById(R.id.tv_title);
            update = (TextView) view.findViewById(R.id.tv_update);
        }
    }
}
