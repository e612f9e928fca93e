/*
 * Marker interface with no members; it only tags load-more handlers.
 */
package com.zallarix.zmgamesdk.widget.loadmore;

public interface LoadMoreItem {

	//作为一个标志，无特殊含义

}
