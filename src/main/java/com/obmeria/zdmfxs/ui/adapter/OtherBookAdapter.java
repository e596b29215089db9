package com.obmeria.zdmfxs.ui.adapter;

import android.content.Context;

import com.obmeria.zdmfxs.model.bean.BookBean;

import java.util.List;

/**
 * Grid adapter for the detail page's same-author books: the store's cover-and-title cell.
 */
public class OtherBookAdapter extends BookStore1Adapter {

    public OtherBookAdapter(Context context, List<BookBean> books) {
        super(context, books);
    }
}
