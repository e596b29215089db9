/*
 * Backs the reader's background grid. Each cell is tinted with one PageStyle's background and font
 * colours, and a check mark shows only on the position set through setCheckedPosition. Positions
 * map to PageStyle.values(), so a style's index is its position in the grid.
 */
package com.obmeria.zdmfxs.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obmeria.zdmfxs.R;
import com.obmeria.zdmfxs.widgets.page.PageStyle;

/**
 * The reader's background grid: one swatch per PageStyle, in declaration order, with a check mark
 * on the chosen one.
 */
public class PageStyleAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Enum order gives the mapping between positions and styles.
     */
    private PageStyle[] styles = PageStyle.values();
    /**
     * Starts at 0, so the first style shows as chosen until the caller sets the position.
     */
    private int checkedPosition;

    public PageStyleAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Only stores the position. The grid shows the change after notifyDataSetChanged or a redraw.
     */
    public void setCheckedPosition(int checkedPosition) {
        this.checkedPosition = checkedPosition;
    }

    @Override
    public int getCount() {
        return styles.length;
    }

    @Override
    public Object getItem(int position) {
        return styles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Inflating against the parent, without attaching, gives the cell the grid's layout
            // parameters.
            view = activity.getLayoutInflater().inflate(R.layout.item_page_style, parent, false);
        }
        TextView styleView = (TextView) view.findViewById(R.id.tv_style);
        TextView checkedView = (TextView) view.findViewById(R.id.tv_checked);
        styleView.setBackgroundColor(styles[position].getBgColor());
        styleView.setTextColor(styles[position].getFontColor());
        // Visibility is set both ways, so a recycled cell drops a stale check mark.
        checkedView.setVisibility(position == checkedPosition ? View.VISIBLE : View.GONE);
        return view;
    }
}
