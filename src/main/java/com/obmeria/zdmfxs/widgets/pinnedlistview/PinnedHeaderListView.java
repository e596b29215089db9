package com.obmeria.zdmfxs.widgets.pinnedlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * ListView for a {@link PinnedListAdapter} that draws the header of the first visible row's group
 * pinned at its top; the next group's header pushes it up as it arrives. Everything is worked out
 * while drawing, so the scroll listener stays free for callers.
 */
public class PinnedHeaderListView extends ListView {

    private View mCurrentHeader;

    private int mCurrentSection = -1;

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The pinned header view, null until one has been drawn. Hiding it makes the next draw fetch
     * the header again from the adapter.
     */
    public View getmCurrentHeader() {
        return mCurrentHeader;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!(getAdapter() instanceof PinnedListAdapter) || getChildCount() == 0) {
            return;
        }
        PinnedListAdapter adapter = (PinnedListAdapter) getAdapter();
        int first = getFirstVisiblePosition();
        int section = adapter.getSectionForPosition(first);

        if (mCurrentHeader == null || section != mCurrentSection || mCurrentHeader.getVisibility() != VISIBLE) {
            mCurrentHeader = adapter.getGroupView(section, mCurrentHeader, this);
            mCurrentHeader.setVisibility(VISIBLE);
            mCurrentSection = section;
            int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
            int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            mCurrentHeader.measure(widthSpec, heightSpec);
            mCurrentHeader.layout(0, 0, mCurrentHeader.getMeasuredWidth(), mCurrentHeader.getMeasuredHeight());
        }

        // The next group's header row pushes the pinned one up once it reaches it.
        int headerHeight = mCurrentHeader.getMeasuredHeight();
        int offset = 0;
        for (int i = 1; i < getChildCount(); i++) {
            if (adapter.isSectionHeader(first + i)) {
                int top = getChildAt(i).getTop();
                if (top < headerHeight) {
                    offset = top - headerHeight;
                }
                break;
            }
        }

        int saveCount = canvas.save();
        canvas.translate(getPaddingLeft(), offset);
        canvas.clipRect(0, 0, mCurrentHeader.getWidth(), headerHeight);
        mCurrentHeader.draw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
