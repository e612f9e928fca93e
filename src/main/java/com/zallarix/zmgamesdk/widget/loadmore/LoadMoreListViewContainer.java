/*
 * Adapts LoadMoreLayout to a ListView child: the first child is cast to ListView, and the
 * load-more view is attached and detached as that list's footer.
 */
package com.zallarix.zmgamesdk.widget.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class LoadMoreListViewContainer extends LoadMoreLayout {

	private ListView listView;

	public LoadMoreListViewContainer(Context context) {
		super(context);
	}

	public LoadMoreListViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LoadMoreListViewContainer(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void addLoadMoreView(View loadMoreView) {
		listView.addFooterView(loadMoreView);
	}

	@Override
	protected void removeLoadMoreView(View loadMoreView) {
		listView.removeFooterView(loadMoreView);
	}

	@Override
	protected AbsListView getAbsListView() {
		listView = (ListView) getChildAt(0);
		return listView;
	}

}
