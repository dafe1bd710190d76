/*
 * Builds a ListView in code as the layout's only child and forwards adapter, item-click and
 * pull-refresh calls to it or to SwipeRefreshLayout. Paging rests on two flags: canLoadMore
 * decides whether the footer is attached, and loading is set when loadMore fires. Until
 * onLoadComplete or onLoadCompleteNoMore clears loading, no further loadMore is sent, so every
 * loadMore needs one completion call.
 */
package com.ralvovo.pregnancy.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView inside a SwipeRefreshLayout. While more can load, a "加载中…" footer follows the rows;
 * a scroll that stops at the end calls loadMore once, until onLoadComplete or onLoadCompleteNoMore.
 */
public class FanrRefreshListView extends SwipeRefreshLayout implements AbsListView.OnScrollListener {

    public interface OnLoadMoreListener {
        void loadMore();
    }

    public interface NoMoreHandler {
        int NO_MORE_LOAD_NOT_SHOW_FOOTER_VIEW = 0;
    }

    private final ListView listView;
    private final TextView footer;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean canLoadMore;
    private boolean loading;

    public FanrRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        listView = new ListView(context);
        // One footer instance, reused each time setCanLoadMore attaches it.
        footer = new TextView(context);
        footer.setText("加载中…");
        footer.setGravity(Gravity.CENTER);
        footer.setPadding(0, 30, 0, 30);
        listView.setOnScrollListener(this);
        addView(listView);
    }

    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
        // Removing first keeps the footer from being attached twice when setCanLoadMore(true) is
        // repeated.
        listView.removeFooterView(footer);
        if (canLoadMore) {
            // Not selectable, so taps on it don't reach the item click listener. It still counts
            // in getCount, which the scroll check relies on.
            listView.addFooterView(footer, null, false);
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        setEnabled(enable);
    }

    public void setOnPullRefreshListener(OnRefreshListener listener) {
        setOnRefreshListener(listener);
    }

    public void setPullRefreshing(boolean refreshing) {
        setRefreshing(refreshing);
    }

    /** The page arrived and more may follow. */
    public void onLoadComplete() {
        loading = false;
        // Re-attaches the footer only when it is not attached now, for example after a NoMore
        // call.
        if (!canLoadMore) {
            setCanLoadMore(true);
        }
    }

    /** The last page arrived: the footer goes and load-more stops. */
    public void onLoadCompleteNoMore(int handler) {
        loading = false;
        setCanLoadMore(false);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Checked only when scrolling stops. Example: 20 rows plus the footer give getCount 21, so
        // loadMore fires once the last visible position is 20, the footer.
        if (scrollState == SCROLL_STATE_IDLE && canLoadMore && !loading && onLoadMoreListener != null
                && listView.getLastVisiblePosition() == listView.getCount() - 1) {
            loading = true;
            onLoadMoreListener.loadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
