/*
 * Binds a list of book records to search result rows. Each row shows a cover loaded from the
 * server address joined with the book's image path, the title, introduction and author, a status
 * text chosen by getFull(), and a category name fetched by category id through a callback. Row
 * views are recycled through a ViewHolder kept in the view's tag, so getView either inflates and
 * tags a new row or reuses the holder of a recycled one.
 */
package com.obmeria.zdmfxs.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obmeria.zdmfxs.R;
import com.obmeria.zdmfxs.utils.SettingsStore;
import com.obmeria.zdmfxs.model.bean.BookBean;
import com.obmeria.zdmfxs.network.ApiRequests;

import java.util.List;

public class SearchResultAdapter extends BaseAdapter{

    private Context context;
    private List<BookBean> books;

    public SearchResultAdapter(Context context, List<BookBean> books){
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
        // The first use of a row inflates the layout and caches its child views in the tag; later
        // calls reuse that holder instead of searching the view tree again.
        ViewHolder holder =null;
        if(convertView == null){
            convertView = View.inflate(context, R.layout.item_search_result,null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        final BookBean bookBean = books.get(position);
        // The cover path is appended to the server setting, so getLocal_image() must be a
        // relative path. The book_default drawable is passed to both placeholder and error.
        Glide.with(context).load(SettingsStore.getInstance().getServerUrl() + bookBean.getLocal_image()).placeholder(R.drawable.book_default).error(R.drawable.book_default).into(holder.cover);
        holder.title.setText(bookBean.getTitle());
        holder.intro.setText(bookBean.getIntroduction());
        holder.author.setText(bookBean.getAuthor());
        // Only a getFull() of 0 or 1 sets the status; any other value sets nothing, so the
        // TextView keeps whatever text it already had.
        if (bookBean.getFull()==0) {
            holder.status.setText("连载");
        } else  if (1==bookBean.getFull()) {
            holder.status.setText("完结");
        }
        // The anonymous callback can only capture a final variable, so the holder is copied into
        // one before the category request is made.
        final ViewHolder finalHolder = holder;
        // The category name arrives through a callback. loadCategoryName answers in the order rows
        // are bound, so a recycled row ends with the category of the book it shows now.
        ApiRequests.loadCategoryName(bookBean.getCid(), new ApiRequests.CategoryNameCallback() {
            @Override
            public void onCategoryName(String categoryName) {
                // A null or empty name falls back to a fixed label rather than leaving the
                // category field blank.
                if (TextUtils.isEmpty(categoryName)) {
                    finalHolder.category.setText("其它");
                }else {
                    finalHolder.category.setText(categoryName);
                }
            }
        });
        return convertView;
    }

    /**
     * Holds a row's child views, found once per inflated row; the null check would leave every
     * field null, but getView always passes a freshly inflated view.
     */
    class ViewHolder{
        ImageView cover;
        TextView title,intro,status,author,category;
        public ViewHolder(View view){
            if(view!=null){
                cover = (ImageView) view.findViewById(R.id.image);
                title = (TextView) view.findViewById(R.id.tv_book);
                intro = (TextView) view.findViewById(R.id.tv_intro);
                author = (TextView) view.findViewById(R.id.tv_author);
                status = (TextView) view.findViewById(R.id.tv_status);
                category = (TextView) view.findViewById(R.id.tv_category);
            }
        }
    }
}
