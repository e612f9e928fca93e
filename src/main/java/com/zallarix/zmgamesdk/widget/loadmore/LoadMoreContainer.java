/*
 * Contract a load-more host implements: take a message callback and a LoadMoreItem handler, show
 * loading or error state for it, and hide it.
 */
package com.zallarix.zmgamesdk.widget.loadmore;

import com.zallarix.zmgamesdk.core.misc.MessageHandler;

public interface LoadMoreContainer {
	public abstract void setMessageCallback(MessageHandler.MessageCallback callback);

	public abstract void setHandler(LoadMoreItem handler);

	public abstract void showState(LoadMoreItem handler, boolean hasError, boolean isShowLoadingView);

	public abstract void hideMore( LoadMoreItem handler);

}
