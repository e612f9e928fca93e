package com.zallarix.zmgamesdk.widget.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.zallarix.zmgamesdk.core.misc.MessageHandler;

/**
 * Holds a list (its first child) and asks for more items when the list is scrolled to its end.
 * While a load runs, a loading view stands at the end of the list; the loader ends the load with
 * showState (more may follow) or hideMore (nothing more to load). The load handler gets the item
 * set with setHandler, by default this container; the message callback hears of each load that
 * starts (arg1 1).
 */
public abstract class LoadMoreLayout extends LinearLayout implements LoadMoreContainer, LoadMoreItem {

    private View loadingView;
    private boolean loadingViewAdded = false;
    private OnLoadMoreListener loadMoreListener;
    private MessageHandler.MessageCallback messageCallback;
    private LoadMoreItem item = this;
    private boolean loading = false;
    private boolean hasMore = true;

    public LoadMoreLayout(Context context) {
        super(context);
    }

    public LoadMoreLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadMoreLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected abstract void addLoadMoreView(View loadMoreView);

    protected abstract void removeLoadMoreView(View loadMoreView);

    protected abstract AbsListView getAbsListView();

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        loadingView = new ProgressBar(getContext());
        getAbsListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    requestLoadMore();
                }
            }
        });
    }

    public void setLoadMoreHandler(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    @Override
    public void setMessageCallback(MessageHandler.MessageCallback callback) {
        messageCallback = callback;
    }

    @Override
    public void setHandler(LoadMoreItem handler) {
        item = handler;
    }

    /**
     * Ends the running load. With isShowLoadingView more items may follow and the loading view
     * stays; after an error the next scroll to the end tries again.
     */
    @Override
    public void showState(LoadMoreItem handler, boolean hasError, boolean isShowLoadingView) {
        loading = false;
        hasMore = hasError || isShowLoadingView;
        showLoadingView(isShowLoadingView);
    }

    /**
     * Ends the running load: there is nothing more to load.
     */
    @Override
    public void hideMore(LoadMoreItem handler) {
        loading = false;
        hasMore = false;
        showLoadingView(false);
    }

    private void requestLoadMore() {
        if (loading || !hasMore || loadMoreListener == null) {
            return;
        }
        loading = true;
        showLoadingView(true);
        if (messageCallback != null) {
            messageCallback.handleMessage(1, 0, item);
        }
        loadMoreListener.onLoadMore(item);
    }

    private void showLoadingView(boolean show) {
        if (show && !loadingViewAdded) {
            addLoadMoreView(loadingView);
            loadingViewAdded = true;
        } else if (!show && loadingViewAdded) {
            removeLoadMoreView(loadingView);
            loadingViewAdded = false;
        }
    }
}
