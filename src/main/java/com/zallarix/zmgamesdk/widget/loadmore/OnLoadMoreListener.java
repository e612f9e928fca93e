/*
 * Callback that receives the LoadMoreItem handler when more items are requested.
 */
package com.zallarix.zmgamesdk.widget.loadmore;

public interface OnLoadMoreListener {
	public abstract void onLoadMore(LoadMoreItem handler);
}
