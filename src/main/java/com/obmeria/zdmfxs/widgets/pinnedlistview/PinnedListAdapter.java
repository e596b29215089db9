/*
 * Flattens groups of children into one list for a ListView, giving each group one header row
 * followed by its children. Every position lookup walks the groups again through getGroupCount and
 * getChildrenCount, so results follow the subclass's current counts and nothing is cached. Header
 * rows have their own view type, are disabled, and have a null item and id -1. Child rows are
 * answered by the subclass, using the group and child index worked out here.
 */
package com.obmeria.zdmfxs.widgets.pinnedlistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Sectioned list adapter: the flat list holds, for each group in order, one header row followed by
 * that group's children. Subclasses supply the groups and their children.
 */
public abstract class PinnedListAdapter extends BaseAdapter {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_CHILD = 1;

    public abstract Object getChild(int groupPosition, int childPosition);

    public abstract long getChildId(int groupPosition, int childPosition);

    public abstract int getGroupCount();

    public abstract int getChildrenCount(int groupPosition);

    public abstract View getChildView(int groupPosition, int childPosition, View convertView, ViewGroup parent);

    public abstract View getGroupView(int groupPosition, View convertView, ViewGroup parent);

    @Override
    public int getCount() {
        int count = 0;
        for (int i = 0; i < getGroupCount(); i++) {
            // The + 1 counts the group's header row, so groups of 2 and 3 children give 3 + 4 = 7
            // rows.
            count += getChildrenCount(i) + 1;
        }
        return count;
    }

    /**
     * The group that the flat position belongs to (its header or one of its children), or -1 past
     * the end.
     */
    public int getSectionForPosition(int position) {
        int start = 0;
        for (int i = 0; i < getGroupCount(); i++) {
            start += getChildrenCount(i) + 1;
            // start is the first flat position after group i, so the first group whose end passes
            // position owns it: with counts 2 and 3, position 3 fails 3 < 3 but passes 3 < 7,
            // giving group 1.
            if (position < start) {
                return i;
            }
        }
        return -1;
    }

    public boolean isSectionHeader(int position) {
        return getChildPosition(position) == -1;
    }

    /**
     * The child index inside its group, -1 for the group's header row.
     */
    private int getChildPosition(int position) {
        int section = getSectionForPosition(position);
        int start = 0;
        for (int i = 0; i < section; i++) {
            start += getChildrenCount(i) + 1;
        }
        // Subtracting the header as well makes the header -1 and the first child 0: with counts 2
        // and 3, position 3 gives 3 - 3 - 1 = -1 and position 5 gives child 1.
        return position - start - 1;
    }

    @Override
    public Object getItem(int position) {
        if (isSectionHeader(position)) {
            return null;
        }
        return getChild(getSectionForPosition(position), getChildPosition(position));
    }

    @Override
    public long getItemId(int position) {
        if (isSectionHeader(position)) {
            return -1;
        }
        return getChildId(getSectionForPosition(position), getChildPosition(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int section = getSectionForPosition(position);
        if (isSectionHeader(position)) {
            return getGroupView(section, convertView, parent);
        }
        return getChildView(section, getChildPosition(position), convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        // Two types let the ListView recycle header views only into getGroupView and child views
        // only into getChildView.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeader(position) ? TYPE_HEADER : TYPE_CHILD;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows cannot be clicked or selected; returning false above makes the list ask this
        // for each row.
        return !isSectionHeader(position);
    }
}
