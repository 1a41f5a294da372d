/*
 * Pull-to-refresh tracking lives in onTouchEvent and load-more detection in onScrollStateChanged;
 * each stays disabled while its listener is unset or its busy flag is true. The header and footer
 * are plain text rows whose text and top padding show progress, and the busy flags are cleared
 * only by the two complete methods, which callers must invoke when their work ends.
 */
package com.zalraria.android.activityitem.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * 只有一个header行（下拉刷新），所以调用方的position要减1；footer为加载更多。
 * 在顶部下拉超过PULL_DP后松开则刷新；滚动停止时最后一行（footer）可见则加载更多。
 * 刷新、加载中不再触发，直到调用onRefreshComplete、onLoadMoreComplete。
 */
public class ZalrariaListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Release threshold in dp; at density 2 it becomes 120 px.
     */
    private static final int PULL_DP = 60;

    private final TextView header;
    private final TextView footer;
    private final int pullPx;
    private final int padding;

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean refreshing;
    private boolean loadingMore;
    /** 下拉开始的y，-1表示没有下拉 */
    private float pullStartY = -1;

    public ZalrariaListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // Converts the dp threshold and the 10 dp row padding to pixels; padding must be set
        // before row() runs, since row() reads it.
        pullPx = (int) (PULL_DP * density);
        padding = (int) (10 * density);
        header = row(context, "下拉刷新");
        footer = row(context, "加载更多");
        // Header and footer are added as non-selectable rows, so they occupy list positions 0 and
        // getCount()-1.
        addHeaderView(header, null, false);
        addFooterView(footer, null, false);
        setOnScrollListener(this);
    }

    private TextView row(Context context, String text) {
        TextView row = new TextView(context);
        row.setGravity(Gravity.CENTER);
        row.setPadding(padding, padding, padding, padding);
        row.setText(text);
        return row;
    }

    public void setonRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setonLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void onRefreshComplete() {
        refreshing = false;
        header.setText("下拉刷新");
        header.setPadding(padding, padding, padding, padding);
    }

    public void onLoadMoreComplete() {
        loadingMore = false;
        footer.setText("加载更多");
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshListener != null && !refreshing) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Pull tracking starts only when the header row, position 0, is on screen;
                    // otherwise -1 disables it for this gesture.
                    pullStartY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (pullStartY >= 0) {
                        int pull = (int) Math.max(0, ev.getY() - pullStartY);
                        // The header grows by half the finger travel: a 150 px drag adds 75 px of
                        // top padding and, past a 120 px threshold, asks to release.
                        header.setPadding(padding, padding + pull / 2, padding, padding);
                        header.setText(pull > pullPx ? "松开刷新" : "下拉刷新");
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Refresh fires only on a real UP beyond the threshold; a cancel or a short
                    // pull just restores the header.
                    if (pullStartY >= 0 && ev.getAction() == MotionEvent.ACTION_UP && ev.getY() - pullStartY > pullPx) {
                        refreshing = true;
                        header.setText("正在刷新...");
                        header.setPadding(padding, padding, padding, padding);
                        refreshListener.onRefresh();
                    } else if (pullStartY >= 0) {
                        onRefreshComplete();
                    }
                    pullStartY = -1;
                    break;
            }
        }
        // The list still scrolls normally, since the event is always passed on.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && loadMoreListener != null && !loadingMore
                && getLastVisiblePosition() == getCount() - 1) {
            loadingMore = true;
            footer.setText("正在加载...");
            loadMoreListener.onRefresh();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onRefresh();
    }
}
