/*
 * Feeds a pinned-section list of books, where each section title becomes a header row and the
 * matching inner list supplies that section's child rows. sectionTitles and sections are read by
 * the same group position, so the group count comes from the titles while child lookups go into
 * the inner list at that index. Each child row shows cover, title, introduction and author and,
 * when tapped, opens the book detail screen with the book id passed as the "bookId" extra.
 */
package com.obmeria.zdmfxs.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obmeria.zdmfxs.R;
import com.obmeria.zdmfxs.utils.SettingsStore;
import com.obmeria.zdmfxs.model.bean.BookBean;
import com.obmeria.zdmfxs.ui.activity.BookDetailActivity;
import com.obmeria.zdmfxs.widgets.pinnedlistview.PinnedListAdapter;

import java.util.List;

public class ShelfPinnedAdapter extends PinnedListAdapter{

    private Context context;
    private String[] sectionTitles;
    /**
     * One inner list per section title, in the same order; an inner list may be null, which
     * getChildrenCount reports as no children.
     */
    private List<List<BookBean>> sections;


    public ShelfPinnedAdapter(Context context, String[] sectionTitles, List<List<BookBean>> sections){
        this.context =context;
        this.sectionTitles = sectionTitles;
        this.sections = sections;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return sections.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getGroupCount() {
        return sectionTitles.length;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Example: sections [[a, b], null] gives 2 children for group 0 and 0 for group 1, and a
        // null outer list gives 0 for every group.
        return sections!=null&&sections.get(groupPosition)!=null?sections.get(groupPosition).size():0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {
        // A new row is inflated on every call with convertView ignored, so the click listener set
        // below belongs to this row alone.
        View view = View.inflate(context, R.layout.item_shuji_main,null);
        final BookBean book = sections.get(groupPosition).get(childPosition);
        ImageView iv_image = (ImageView) view.findViewById(R.id.image);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        TextView tv_intro = (TextView) view.findViewById(R.id.tv_intro);
        TextView tv_author = (TextView) view.findViewById(R.id.tv_author);
        Glide.with(context).load(SettingsStore.getInstance().getServerUrl() + book.getLocal_image()).placeholder(R.drawable.book_default).error(R.drawable.book_default).into(iv_image);
        tv_name.setText(book.getTitle());
        tv_intro.setText(book.getIntroduction());
        tv_author.setText(book.getAuthor());
        // book is captured as final, so a tap opens the detail screen for the book bound at this
        // position when the row was built.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BookDetailActivity.class);
                intent.putExtra("bookId",book.getId());
                context.startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public View getGroupView(int groupPosition, View convertView, ViewGroup parent) {
        // Headers are also inflated anew on each call and only carry the section title for this
        // group position.
        View view = View.inflate(context,R.layout.item_shuji_main_header,null);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_name.setText(sectionTitles[groupPosition]);
        view.setClickable(false);
        return view;
    }
}
