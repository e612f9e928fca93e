/*
 * Screen listing incoming friend requests. It subscribes to the request manager, shows its
 * requests through an adapter in a load view that refreshes whenever the manager reports a change,
 * and sends accept and reject actions through a FriendRequestCache whose results come back in
 * onResult as toasts or a dialog. The unread request count is cleared when the screen is shown,
 * hidden and destroyed.
 */
package com.zallarix.zmgamesdk.core.friend;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.data.FriendRequestManager;
import com.zallarix.zmgamesdk.core.friend.adapter.FriendRequestAdapter;
import com.zallarix.zmgamesdk.core.friend.request.FriendRequestCache;
import com.zallarix.zmgamesdk.core.misc.JsonBuilder;
import com.zallarix.zmgamesdk.core.misc.ToastUtil;
import com.zallarix.zmgamesdk.core.model.FriendRequest;
import com.zallarix.zmgamesdk.core.widget.pulllistview.DefaultLoadView;
import com.zallarix.zmgamesdk.widget.dialog.BaseDialog;

public class FriendAddRequestView extends BaseFriendSubView implements FriendRequestManager.RequestListener,
		FriendRequestAdapter.RequestActionListener, FriendRequestCache.ResultCallback
{
	private DefaultLoadView loadView = null;
	private View clearButton = null;
	private View backButton = null;
	private View searchLayout = null;

	private FriendRequestCache requestModel = null;

	public static FriendAddRequestView newInstance(BaseFriendMainView mainView)
	{
		return new FriendAddRequestView(mainView, R.layout.layout_friend_add_request_list);
	}

	public FriendAddRequestView(BaseFriendMainView mainView, int layoutId)
	{
		super(mainView, layoutId);
	}

	@Override
	public View inflateView()
	{
		super.inflateView();

		// Registered here and removed in onDestroy, so onRequestsChanged refreshes the list while
		// this screen exists.
		SDKCore.getInstance().getDataHelper().getFriendRequestManager().addListener(this);
		requestModel = new FriendRequestCache();
		loadView = (DefaultLoadView) rootView.findViewById(R.id.default_load_view);
		SDKCore.getInstance().getDataHelper().getFriendRequestManager().setScene("inView");
		// The adapter is given the manager's request list directly; refresh and load-more are
		// turned off, and refresh only redraws from that list.
		loadView.getPreparer().setAdapter(new FriendRequestAdapter(SDKCore.getInstance().getDataHelper().getFriendRequestManager().getRequests(), this))
				.enableRefresh(false).enableLoadMore(false).prepare();
		loadView.refresh();
		clearButton = rootView.findViewById(R.id.clearTv);
		clearButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Clears every request in the manager with no confirmation step.
				clearRequests();
			}
		});
		backButton = rootView.findViewById(R.id.ivBack);
		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				returnToParent();
			}
		});
		searchLayout = rootView.findViewById(R.id.search_layout);
		searchLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Opens search on the parent main view, which pushes the search view over this
				// one.
				FriendNavigator.openSearchView(getParentView());
			}
		});
		return rootView;
	}

	/**
	 * Type 0 means accept and 1 means reject; the same value returns as operator in onResult.
	 */
	@Override
	public void accept(FriendRequest request)
	{
		requestModel.addRequest(0, request.getId(), this);
	}

	@Override
	public void reject(FriendRequest request)
	{
		requestModel.addRequest(1, request.getId(), this);
	}

	private void clearRequests()
	{
		SDKCore.getInstance().getDataHelper().getFriendRequestManager().clearAll();
	}

	@Override
	public void onDestroy()
	{
		// The listener is removed and the cache reset before the base class releases callbacks.
		SDKCore.getInstance().getDataHelper().getFriendRequestManager().clearUnread();
		SDKCore.getInstance().getDataHelper().getFriendRequestManager().removeListener(this);
		requestModel.reset();
		super.onDestroy();
	}

	@Override
	public void onShow()
	{
		super.onShow();
		SDKCore.getInstance().getDataHelper().getFriendRequestManager().clearUnread();
	}

	@Override
	public void onHide()
	{
		super.onHide();
		SDKCore.getInstance().getDataHelper().getFriendRequestManager().clearUnread();
	}

	@Override
	public void onRequestsChanged()
	{
		loadView.refresh();
	}

	@Override
	public void onResult(int type, int requestId, int code, String message)
	{
		// The request is looked up by id in the manager again, because only the id comes back with
		// the result.
		FriendRequest request = SDKCore.getInstance().getDataHelper().getFriendRequestManager().getRequest(requestId);
		boolean success = code == 0;
		if (success && type == 0)
		{
			ToastUtil.show(String.format(SDKCore.getInstance().getContext().getString(R.string.zm_sdk_success_to_add_someone_to_be_a_friend),
					JsonBuilder.encode(request.getName())));
		}
		if (!success)
		{
			if (!TextUtils.isEmpty(message))
			{
				if (code == 1000002)
				{
					ToastUtil.show(message);
				}
				else
				{
					final BaseDialog dialog = new BaseDialog(ZMGameSDK.defaultSDK().getActivity());
					dialog.setMessage(message);
					dialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface di, int which)
						{
							dialog.dismiss();
						}
					});
					dialog.show();
				}
			}
		}
	}
}
