/*
 * Backs the book store list. Each row shows a book's cover, loaded with Glide from the server,
 * with its title, introduction and author, taken from the list passed in, which is held rather
 * than copied. Rows are recycled through a ViewHolder kept in each view's tag, so every call
 * resets all four fields.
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
import com.obmeria.zdmfxs.model.bean.BookBean;
import com.obmeria.zdmfxs.utils.SettingsStore;

import java.util.List;

/**
 * Book store list row: cover, title, intro and author.
 */
public class BookStore2Adapter extends BaseAdapter {

    private Context context;
    private List<BookBean> books;

    public BookStore2Adapter(Context context, List<BookBean> books) {
        this.context = context;
        this.books = books;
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
        // A holder is made only when a row is inflated, and reused rows read it back from their
        // tag.
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_book_store2, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BookBean bookBean = books.get(position);
        // The cover URL is the configured server base plus the book's relative image path. The
        // default drawable covers both the loading and the failed state.
        Glide.with(context).load(SettingsStore.getInstance().getServerUrl() + bookBean.getLocal_image()).placeholder(R.drawable.book_default).error(R.drawable.book_default).into(holder.cover);
        holder.title.setText(bookBean.getTitle());
        // All three texts are set on every call, so a recycled row keeps nothing from the book it
        // showed before.
        holder.intro.setText(bookBean.getIntroduction());
        holder.author.setText(bookBean.getAuthor());
        return convertView;
    }

    class ViewHolder {
        ImageView cover;
        TextView title, intro, author;

        public ViewHolder(View view) {
            cover = (ImageView) view.findViewById(R.id.image);
            title = (TextView) view.findViewById(R.id.tv_book);
            intro = (TextView) view.findViewById(R.id.tv_intro);
            author = (TextView) view.findViewById(R.id.tv_author);
        }
    }
}
