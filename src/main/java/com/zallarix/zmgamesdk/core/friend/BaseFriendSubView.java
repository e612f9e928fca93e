/*
 * Base for a screen pushed onto a BaseFriendMainView's stack. Its layout is inflated lazily into
 * the main view's root, shown and hidden by toggling that layout's visibility, and it returns to
 * the screen beneath it through the main view's switchToLastView.
 */
package com.zallarix.zmgamesdk.core.friend;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.core.misc.log.Logger;

public abstract class BaseFriendSubView extends BaseFriendView
{
	private LayoutInflater inflater;

	private BaseFriendMainView parentMain;

	protected View rootView;

	private int layoutId;

	private View parentContainer;

	public BaseFriendSubView(BaseFriendMainView mainView, int layoutId)
	{
		super();
		this.parentMain = mainView;
		// getContentView inflates the main view if it has not been inflated yet, so this sub
		// view's layout is always added under the main view's root.
		parentContainer = parentMain.getContentView();
		inflater = ZMGameSDK.defaultSDK().getActivity().getLayoutInflater();
		this.layoutId = layoutId;
	}

	public View inflateView()
	{
		if (rootView == null)
		{
			rootView = inflater.inflate(layoutId, null);
			((ViewGroup) parentContainer).addView(rootView);
		}
		return rootView;
	}

	public View getView2()
	{
		if (rootView == null)
		{
			rootView = inflateView();
		}
		return rootView;
	}

	@Override
	public void onShow()
	{
		Logger.debug("BaseFriendSubView =" + getClass().getName() + ", onShow");
		// getView2 inflates on first use, so subclasses can rely on their inflateView setup having
		// run once super.onShow returns.
		getView2().setVisibility(View.VISIBLE);
	}

	@Override
	public void onHide()
	{
		Logger.debug("BaseFriendSubView =" + getClass().getName() + ", onHide");
		getView2().setVisibility(View.GONE);
	}

	@Override
	public void onDestroy()
	{
		Logger.debug("BaseFriendSubView =" + getClass().getName() + ", onDestroy");
		super.onDestroy();
	}

	/**
	 * Pops this view's class and anything above it from the parent's stack.
	 */
	public void returnToParent()
	{
		if (parentMain != null)
		{
			parentMain.switchToLastView(this);
		}
	}

	public BaseFriendMainView getParentView()
	{
		return parentMain;
	}

	public View findChildView(int id)
	{
		return rootView.findViewById(id);
	}
}
