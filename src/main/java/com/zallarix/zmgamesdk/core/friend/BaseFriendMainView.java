/*
 * Base for a top-level friend screen that inflates its own layout into the panel container and
 * keeps a stack of sub views drawn over it. Sub views are keyed by class name, pushed by
 * switchToView and popped by switchToLastView or cleared by switchToDefaultView. onHide and onShow
 * toggle only the inner content layout, while sub views are added to the root itself, so the main
 * content is hidden whenever a sub view is on top. Each stack change is logged top to bottom.
 */
package com.zallarix.zmgamesdk.core.friend;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.core.misc.collect.HashList;
import com.zallarix.zmgamesdk.core.misc.log.DebugStackLogger;
import com.zallarix.zmgamesdk.core.misc.log.Logger;

import org.json.JSONArray;

public abstract class BaseFriendMainView extends BaseFriendView
{
	/**
	 * Navigation stack keyed by each sub view's class name; the last entry is the visible one, and
	 * an empty stack means the main content is showing.
	 */
	private HashList<String, BaseFriendSubView> subViewStack;

	private LayoutInflater inflater;

	private int layoutId;

	protected View rootView;

	private View contentLayout;

	private View parentContainer;

	public BaseFriendMainView(FriendPanel panel, int layoutId)
	{
		super();
		host = panel;
		parentContainer = host.getContainerView();
		this.layoutId = layoutId;
		inflater = ZMGameSDK.defaultSDK().getActivity().getLayoutInflater();
		subViewStack = new HashList<String, BaseFriendSubView>();
	}

	/**
	 * Inflates once, records the inner content layout that onShow and onHide toggle, and attaches
	 * the root to the panel's container.
	 */
	public View inflateView()
	{
		if (rootView == null)
		{
			rootView = inflater.inflate(layoutId, null);
			contentLayout = rootView.findViewById(R.id.rl_content);
			((ViewGroup) parentContainer).addView(rootView);
		}
		return rootView;
	}

	public View getContentView()
	{
		if (rootView == null)
		{
			rootView = inflateView();
		}
		return rootView;
	}

	public void switchToDefaultView()
	{
		clearSubViews();
		onShow();
		logViewStack("switchToDefTableView:");
	}

	private void clearSubViews()
	{
		// Every stacked sub view is hidden, destroyed and detached from the root, then the stack
		// is emptied.
		for (int i = 0; i < subViewStack.size(); ++i)
		{
			BaseFriendSubView v = subViewStack.getAt(i);
			v.onHide();
			v.onDestroy();
			View cv = v.getView2();
			if (cv.getParent() != null)
			{
				((ViewGroup) rootView).removeView(cv);
			}
		}
		subViewStack.clear();
	}

	/**
	 * Pops the given sub view's class and everything above it, then shows what is left on top. For
	 * example, with stack [A, B, C] and B passed, index is 1, count is 3 - 1 = 2, C and B are
	 * removed and A is shown. If the class is not on the stack, nothing is removed.
	 */
	public void switchToLastView(@NonNull BaseFriendSubView subView)
	{
		int index = subViewStack.indexOfKey(subView.getClass().getName());
		if (index >= 0)
		{
			int count = subViewStack.size() - index;
			for (int i = 0; i < count; ++i)
			{
				BaseFriendSubView tv = subViewStack.removeLast();
				if (null != tv)
				{
					tv.onHide();
					tv.onDestroy();
					View cv = tv.getView2();
					if (cv.getParent() != null)
					{
						((ViewGroup) rootView).removeView(cv);
					}
				}
			}
			BaseFriendSubView curView = subViewStack.getLast();
			if (curView != null)
			{
				curView.onShow();
			}
		}
		// When popping emptied the stack, or it was already empty, the main content is shown
		// again.
		if (subViewStack.size() <= 0)
		{
			onShow();
		}
		logViewStack("switchToLast:");
	}

	/**
	 * Pushes a sub view; if its class is already on the stack, that entry and all above it are
	 * first destroyed, so the class ends up on the stack once, on top.
	 */
	public void switchToView(BaseFriendSubView subView)
	{
		BaseFriendSubView curView;
		if (subViewStack.size() <= 0)
		{
			// The main content is hidden only when the first sub view is pushed; deeper pushes
			// hide the previous sub view instead.
			onHide();
		}
		int index = subViewStack.indexOfKey(subView.getClass().getName());
		if (index >= 0)
		{
			int count = subViewStack.size() - index;
			for (int i = 0; i < count; ++i)
			{
				BaseFriendSubView tv = subViewStack.removeLast();
				if (tv != null)
				{
					tv.onHide();
					tv.onDestroy();
					View cv = tv.getView2();
					if (cv.getParent() != null)
					{
						((ViewGroup) rootView).removeView(cv);
					}
				}
			}
		}
		curView = subViewStack.getLast();
		if (curView != null)
		{
			curView.onHide();
		}
		subViewStack.put(subView.getClass().getName(), subView);
		// getView2 inflates the sub view if needed, which already adds it to this root, so the
		// parent check keeps it from being added twice.
		View cv = subView.getView2();
		if (cv.getParent() == null)
		{
			((ViewGroup) rootView).addView(cv);
		}
		subView.onShow();
		logViewStack("switchTo:");
	}

	private void logViewStack(String tag)
	{
		// Errors while building the log line are swallowed so that logging never breaks
		// navigation.
		try
		{
			JSONArray ja = new JSONArray();
			ja.put(tag);
			ja.put("----- top -----");
			for (int i = subViewStack.size() - 1; i >= 0; i--)
			{
				ja.put(subViewStack.getAt(i).getClass().getSimpleName());
			}
			ja.put("----- bottom -----");
			DebugStackLogger.info(ja.toString());
		}
		catch (Exception ex)
		{

		}
	}

	/**
	 * Shows the top sub view, or the main content when the stack is empty; hideTopView is the
	 * mirror of this.
	 */
	public void showTopView()
	{
		BaseFriendSubView view = subViewStack.getLast();
		if (view == null)
		{
			onShow();
		}
		else
		{
			view.onShow();
		}
	}

	public void hideTopView()
	{
		BaseFriendSubView v = subViewStack.getLast();
		if (v == null)
		{
			onHide();
		}
		else
		{
			v.onHide();
		}
	}

	@Override
	public void onShow()
	{
		Logger.debug("BaseFriendMainView " + getClass().getName() + ", onShow");

		// Relies on inflateView having run, since contentLayout is only assigned there.
		contentLayout.setVisibility(View.VISIBLE);
		super.onShow();
	}

	@Override
	public void onHide()
	{
		Logger.debug("BaseFriendMainView " + getClass().getName() + ", onHide");

		contentLayout.setVisibility(View.GONE);
		super.onHide();
	}

	@Override
	public void onDestroy()
	{
		Logger.debug("BaseFriendMainView " + getClass().getName() + ", onDestroy");

		// Sub views are destroyed before the root is detached from its parent, and callbacks are
		// released last by the base class.
		clearSubViews();
		if (rootView != null)
		{
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null)
			{
				parent.removeView(rootView);
			}
		}
		super.onDestroy();
	}

	/**
	 * Unlike onHide, these change the whole root, including any sub views stacked on it.
	 */
	public void hideContent()
	{
		getContentView().setVisibility(View.GONE);
	}

	public void showContent()
	{
		getContentView().setVisibility(View.VISIBLE);
	}

	public void collapseContent()
	{
		getContentView().setVisibility(View.GONE);
	}

	public View findChildView(int id)
	{
		return rootView.findViewById(id);
	}
}
