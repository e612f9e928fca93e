/*
 * Main friend screen listing friends from the friend cache. It inflates the base layout, binds a
 * list adapter to the cache's friends and registers for cache and lobby changes, each of which
 * redraws the adapter. Tapping a friend opens a chat, the search row opens search, and the
 * add-friend row opens an add page whose result opens a chat with the new friend.
 */
package com.zallarix.zmgamesdk.core.friend;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.account.view.FriendAddView;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.data.FriendInfoCache;
import com.zallarix.zmgamesdk.core.friend.adapter.FriendListAdapter;
import com.zallarix.zmgamesdk.core.misc.MainThread2;
import com.zallarix.zmgamesdk.core.misc.log.StackLogger;
import com.zallarix.zmgamesdk.core.model.Account;
import com.zallarix.zmgamesdk.core.model.FriendInfo;
import com.zallarix.zmgamesdk.core.page.PageFactory;
import com.zallarix.zmgamesdk.lobby.LobbyDispatcher;
import com.zallarix.zmgamesdk.lobby.callback.ILobbyCallback;

public class FriendListView extends BaseFriendMainView implements FriendInfoCache.Listener, ILobbyCallback
{
	private ListView listView;

	private FriendListAdapter adapter;

	private View searchLayout = null;
	private View addFriendLayout = null;

	public FriendListView(FriendPanel mainView, int layoutId)
	{
		super(mainView, layoutId);
	}

	public static FriendListView newInstance(FriendPanel mainView)
	{
		return new FriendListView(mainView, R.layout.main_friend_list_view);
	}

	@Override
	public View inflateView()
	{
		super.inflateView();

		initViews();
		bindListeners();
		return rootView;
	}

	private void initViews()
	{
		listView = (ListView) rootView.findViewById(R.id.lv_friend_list);
		adapter = new FriendListAdapter(SDKCore.getInstance().getDataHelper().getFriendCache().getFriends(), this);
		listView.setAdapter(adapter);
		// The literal key must match the one removed in onDestroy.
		SDKCore.getInstance().getDataHelper().getFriendCache().addListener("FriendListView", this);

		searchLayout = rootView.findViewById(R.id.search_layout);
		addFriendLayout = rootView.findViewById(R.id.add_friend_layout);
	}

	private void bindListeners()
	{
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				StackLogger.info("mAdapter.getItem " + position);
				FriendInfo item = (FriendInfo) adapter.getItem(position);

				FriendParams dataSet = new FriendParams();
				dataSet.put("hashkey", item.getHashKey());
				// Opens a chat for the tapped friend on the panel's main view under tag 2.
				FriendNavigator.dispatchToView(2, dataSet);
			}
		});
		searchLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				FriendNavigator.openSearchView(FriendListView.this);
			}
		});
		addFriendLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ZMGameSDK.defaultSDK().switchTo(PageFactory.create(FriendAddView.newInstance(new FriendAddView.OnFriendAddListener()
				{
					@Override
					public void onFriendAdded(int friendId)
					{
						FriendParams dataSet = new FriendParams();
						// The key is built from 0 and the new friend's id, and the chat opens on
						// the main view under tag 1.
						dataSet.put("hashkey", Account.makeKey(0, friendId));
						FriendNavigator.dispatchToView(1, dataSet);
					}
				})));
			}
		});
		LobbyDispatcher.addLobbyCallback(this);
	}

	/**
	 * Defers the redraw through MainThread2.post; the null check covers a callback that arrives
	 * before initViews has built the adapter.
	 */
	private void refreshAdapter()
	{
		MainThread2.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void showContent()
	{
		super.showContent();
		switchToDefaultView();
		listView.setSelectionAfterHeaderView();
	}

	@Override
	public void onRefresh()
	{
		super.onRefresh();
		switchToDefaultView();
		refreshAdapter();
	}

	@Override
	public void onFriendsChanged()
	{
		refreshAdapter();
	}

	@Override
	public void onLobbyEnter(int lobbyId)
	{
		refreshAdapter();
	}

	@Override
	public void onLobbyLost()
	{

	}

	@Override
	public void onLobbyReconnect()
	{

	}

	@Override
	public void onOfflineLobbyEnter(int lobbyId)
	{
		refreshAdapter();
	}

	@Override
	public void onLobbyExit()
	{
		refreshAdapter();
	}

	@Override
	public void onDestroy()
	{
		// Both registrations made in bindListeners and initViews are removed before the base class
		// clears sub views and detaches the root.
		LobbyDispatcher.removeLobbyCallback(this);
		SDKCore.getInstance().getDataHelper().getFriendCache().removeListener("FriendListView");
		super.onDestroy();
	}
}
