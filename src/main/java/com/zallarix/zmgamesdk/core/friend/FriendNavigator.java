/*
 * Static entry points that push friend sub views. Each builds the view, sets its params where
 * needed and calls switchToView on the chosen main view, so params are in place before the view
 * inflates. Tag-based dispatch finds the main view through the float menu's friend panel.
 */
package com.zallarix.zmgamesdk.core.friend;

import android.support.annotation.NonNull;

import com.zallarix.zmgamesdk.widget.floatmenu.FloatMenuManager;

public class FriendNavigator
{
	/**
	 * Returns null when the float menu has no friend panel; otherwise the panel maps the tag to a
	 * main view.
	 */
	public static BaseFriendMainView findView(int tag)
	{
		FriendPanel panel = FloatMenuManager.getInstance().getFriendList();
		if (panel == null)
		{
			return null;
		}
		return panel.getMainView(tag);
	}

	/**
	 * Does nothing when no main view is found for the tag, so the params are dropped.
	 */
	public static void dispatchToView(int tag, FriendParams params)
	{
		BaseFriendMainView view = findView(tag);
		if (view != null)
		{
			ChatView chatView = ChatView.newInstance(view);
			chatView.setParams(params);
			view.switchToView(chatView);
		}
	}

	public static void dispatchHashKey(@NonNull BaseFriendMainView view, String hashkey)
	{
		FriendParams dataSet = new FriendParams();
		dataSet.put("hashkey", hashkey);
		ChatView chatView = ChatView.newInstance(view);
		chatView.setParams(dataSet);
		view.switchToView(chatView);
	}

	public static void dispatchParams(@NonNull BaseFriendMainView view, FriendParams dataSet)
	{
		ChatView chatView = ChatView.newInstance(view);
		chatView.setParams(dataSet);
		view.switchToView(chatView);
	}

	public static void openSearchView(@NonNull BaseFriendMainView view)
	{
		FriendSearchView searchView = FriendSearchView.newInstance(view);
		view.switchToView(searchView);
	}

	public static void openAddRequestView(@NonNull BaseFriendMainView view)
	{
		FriendAddRequestView editView = FriendAddRequestView.newInstance(view);
		view.switchToView(editView);
	}
}
