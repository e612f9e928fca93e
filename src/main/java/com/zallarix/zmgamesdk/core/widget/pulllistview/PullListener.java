/*
 * Declares two no-argument callbacks, one for refreshing a list and one for loading more.
 */
package com.zallarix.zmgamesdk.core.widget.pulllistview;

public interface PullListener
{
	void onRefresh();
	
	void onLoadMore();
}
