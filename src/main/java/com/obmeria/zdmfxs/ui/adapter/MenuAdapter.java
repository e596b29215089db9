/*
 * Supplies rows for a list of menu titles, with a parallel boolean array deciding which rows look
 * selected. Each row is freshly inflated and shows its title; a selected row gets a white
 * background and a visible indicator, any other row a transparent background with the indicator
 * removed from layout.
 */
package com.obmeria.zdmfxs.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obmeria.zdmfxs.R;

public class MenuAdapter extends BaseAdapter{

    private Context context;
    private String[] titles;
    /**
     * Read by the same position as titles, so it must be at least as long as titles, since
     * getCount looks only at titles.length.
     */
    private boolean[] selected;

    public MenuAdapter(Context context, String[] titles, boolean[] selected){
        this.context = context;
        this.titles = titles;
        this.selected = selected;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        return titles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every call builds a new row and no background or indicator
        // state carries over from an earlier row.
        View view = View.inflate(context, R.layout.item_shuji_menu,null);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        View indicator = view.findViewById(R.id.indicator);
        tv_name.setText(titles[position]);
        if(selected[position]){
            view.setBackgroundColor(Color.WHITE);
            indicator.setVisibility(View.VISIBLE);
        }else{
            view.setBackgroundColor(Color.TRANSPARENT);
            indicator.setVisibility(View.GONE);
        }
        return view;
    }
}
