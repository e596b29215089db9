/*
 * Keeps one state visible at a time by hiding every other child. The state views are built only
 * once inflation ends, so the show methods must not run before onFinishInflate.
 */
package com.obmeria.zdmfxs.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Page state container: shows either its XML content or one of the loading, empty and error views
 * it adds itself. Tapping the empty or error view shows loading and asks the listener to reload.
 */
public class RefreshLayout extends FrameLayout {

    private View contentView;
    private ProgressBar loadingView;
    private TextView emptyView;
    private TextView errorView;
    private OnReloadListener onReloadListener;

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The first XML child is taken as the content. The state views are added after it, so they
        // are drawn above it.
        contentView = getChildAt(0);

        loadingView = new ProgressBar(getContext());
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        emptyView = createStateText("暂无数据，点击重试");
        errorView = createStateText("加载失败，点击重试");

        // Starts on the content, hiding the three state views just added.
        showContent();
    }

    private TextView createStateText(String text) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        // Loading is shown before the listener runs, so the listener can switch straight to
        // content, empty or error; with no listener the spinner stays.
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                if (onReloadListener != null) {
                    onReloadListener.onReload();
                }
            }
        });
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return textView;
    }

    private void show(View visibleView) {
        // Each call hides every view but the one given, so repeated calls leave the same state.
        contentView.setVisibility(contentView == visibleView ? VISIBLE : GONE);
        loadingView.setVisibility(loadingView == visibleView ? VISIBLE : GONE);
        emptyView.setVisibility(emptyView == visibleView ? VISIBLE : GONE);
        errorView.setVisibility(errorView == visibleView ? VISIBLE : GONE);
    }

    public void showLoading() {
        show(loadingView);
    }

    public void showContent() {
        show(contentView);
    }

    public void showEmpty() {
        show(emptyView);
    }

    public void showError() {
        show(errorView);
    }

    /**
     * Replaces any previous listener; with null, taps still show loading but nothing reloads.
     */
    public void setOnReloadingListener(OnReloadListener listener) {
        onReloadListener = listener;
    }

    public interface OnReloadListener {
        void onReload();
    }
}
