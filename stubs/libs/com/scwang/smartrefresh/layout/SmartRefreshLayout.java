// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh, not served here): only the members this app calls, written from its callers.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Shows its content with a header while refreshing and a footer while loading more. Refresh runs
 * on autoRefresh() or a downward pull at the top of the content. Load-more runs when the list
 * inside is scrolled to its end, or once per new item count when it is laid out and cannot
 * scroll further down (so a host without touch scrolling reaches the next page too).
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private View header;
    private View footer;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean enableLoadMore = true;
    private boolean refreshing;
    private boolean loading;
    private boolean noMoreData;
    private boolean checkPosted;
    private boolean pulling;
    private int loadedAtCount = -1;
    private float downY;
    private RecyclerView list;
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dy > 0) checkLoadMore(true);
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRefreshHeader(View view) {
        header = place(header, view, Gravity.TOP, refreshing);
    }

    public void setRefreshFooter(View view) {
        footer = place(footer, view, Gravity.BOTTOM, loading);
    }

    private View place(View old, View view, int gravity, boolean shown) {
        if (old != null) removeView(old);
        int margin = (int) (12 * getResources().getDisplayMetrics().density);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity | Gravity.CENTER_HORIZONTAL);
        params.setMargins(0, margin, 0, margin);
        view.setVisibility(shown ? VISIBLE : GONE);
        addView(view, params);
        return view;
    }

    public void setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /** Starts a refresh (unless one runs): shows the header and calls the refresh listener. False when one runs. */
    public boolean autoRefresh() {
        if (refreshing) return false;
        refreshing = true;
        loading = false;
        noMoreData = false;
        loadedAtCount = -1;
        show(footer, false);
        show(header, true);
        post(() -> {
            if (refreshing && refreshListener != null) refreshListener.onRefresh(this);
        });
        return true;
    }

    public void finishRefresh() {
        finishRefresh(true);
    }

    public void finishRefresh(boolean success) {
        refreshing = false;
        show(header, false);
    }

    public void finishLoadMore() {
        finishLoadMore(true);
    }

    public void finishLoadMore(boolean success) {
        loading = false;
        show(footer, false);
    }

    public void finishLoadMoreWithNoMoreData() {
        noMoreData = true;
        finishLoadMore(true);
    }

    private void show(View view, boolean shown) {
        if (view != null) view.setVisibility(shown ? VISIBLE : GONE);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (list == null) {
            list = findList(this);
            if (list != null) list.addOnScrollListener(scrollListener);
        }
        if (list != null && !checkPosted) {
            checkPosted = true;
            post(() -> {
                checkPosted = false;
                checkLoadMore(false);
            });
        }
    }

    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findList(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private void checkLoadMore(boolean scrolled) {
        if (list == null || !enableLoadMore || loadMoreListener == null || refreshing || loading || noMoreData) return;
        if (!isShown() || list.getHeight() == 0 || list.canScrollVertically(1)) return;
        int count = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
        if (count == 0 || (!scrolled && count == loadedAtCount)) return;
        loadedAtCount = count;
        loading = true;
        show(footer, true);
        loadMoreListener.onLoadMore(this);
    }

    private boolean pulledDown(MotionEvent event) {
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        return !refreshing && refreshListener != null
                && event.getY() - downY > 64 * getResources().getDisplayMetrics().density
                && (content == null || !content.canScrollVertically(-1))
                && (list == null || !list.canScrollVertically(-1));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            pulling = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && pulledDown(event)) {
            pulling = true;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pulledDown(event)) pulling = true;
                break;
            case MotionEvent.ACTION_UP:
                if (pulling) autoRefresh();
                pulling = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                break;
        }
        return true;
    }
}
