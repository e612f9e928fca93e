/*
 * Chat screen for one conversation, picked by the "hashkey" navigation parameter. On inflation it
 * builds a ChatMsgManager and adapter for that key, wires the input bar, head bar, load-more list
 * and report button, and registers with the data source for unread changes. onShow and onHide
 * resume and pause the manager and attach and detach the emotion listener, and onDestroy undoes
 * the data-source registration and releases the manager.
 */
package com.zallarix.zmgamesdk.core.friend;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.chatMsg.ChatMsgAdapter;
import com.zallarix.zmgamesdk.core.chatMsg.ChatMsgListener;
import com.zallarix.zmgamesdk.core.chatMsg.ChatMsgManager;
import com.zallarix.zmgamesdk.core.chatMsg.misc.CommonHeadBar;
import com.zallarix.zmgamesdk.core.data.DataSource;
import com.zallarix.zmgamesdk.core.friend.bar.ChatBarController;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.model.Account;
import com.zallarix.zmgamesdk.core.report.ReportFlow;
import com.zallarix.zmgamesdk.widget.loadmore.LoadMoreItem;
import com.zallarix.zmgamesdk.widget.loadmore.LoadMoreListViewContainer;
import com.zallarix.zmgamesdk.widget.loadmore.OnLoadMoreListener;

public class ChatView extends BaseFriendSubView implements DataSource.DataListener
{
	private String hashKey;

	private CommonHeadBar headBar;

	private ChatBarController chatBar;

	private ChatMsgManager chatPresenter;

	private ListView msgList;

	private LoadMoreListViewContainer loadMoreContainer;

	private ChatMsgAdapter adapter;

	private TextView reportView;

	private TextView unreadView;

	private Account session;

	public static ChatView newInstance(BaseFriendMainView mainView)
	{
		return new ChatView(mainView, R.layout.chat_view);
	}

	public ChatView(BaseFriendMainView mainView, int layoutId)
	{
		super(mainView, layoutId);
	}

	@Override
	public View inflateView()
	{
		super.inflateView();

		// Params must be set before the view is inflated; the navigator calls setParams before
		// switchToView, which inflates through getView2.
		hashKey = getParams().get("hashkey");
		Logger.debug("ChatView onCreateView mHashKey =" + hashKey);
		chatPresenter = new ChatMsgManager(hashKey, new ChatMsgListener()
		{
			@Override
			public void onUnreadChanged(int unread)
			{

			}
		});
		session = SDKCore.getInstance().getDataHelper().getAccount(hashKey);

		initViews();

		bindListeners();

		SDKCore.getInstance().getDataSource().addListener(hashKey, this);

		return rootView;
	}

	private void initViews()
	{
		chatBar = new ChatBarController(findChildView(R.id.ll_chat_bar));
		headBar = (CommonHeadBar) findChildView(R.id.main_head);
		loadMoreContainer = (LoadMoreListViewContainer) findChildView(R.id.load_more_container);
		msgList = (ListView) findChildView(R.id.lv_msg);
		chatBar.setChatSession(chatPresenter);
		adapter = new ChatMsgAdapter(chatPresenter, this);
		msgList.setAdapter(adapter);
		chatPresenter.setAdapter(adapter);
		unreadView = (TextView) findChildView(R.id.tv_chat_unread_num);
		reportView = (TextView) findChildView(R.id.tv_report);
	}

	private void bindListeners()
	{
		headBar.setLeftClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				returnToParent();
			}
		});
		// For sessions whose type is 100 the head bar, and with it the back button, is hidden.
		if (session.getType() == 100)
		{
			headBar.setVisibility(View.GONE);
		}
		// The key includes this instance's hash code so that several chat views on the same
		// session register separately.
		session.addListener(getClass().getName() + hashCode(), this, new Account.LoadCallback()
		{
			@Override
			public void onLoaded(String hashkey, Account session)
			{
				headBar.setTitle(session.getName());
			}
		});
		loadMoreContainer.setLoadMoreHandler(new OnLoadMoreListener()
		{
			@Override
			public void onLoadMore(LoadMoreItem item)
			{
				chatPresenter.loadMore(loadMoreContainer);
			}
		});
		reportView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ZMGameSDK.defaultSDK().switchTo(ReportFlow.create(hashKey));
			}
		});
	}

	@Override
	public void onShow()
	{
		// super.onShow runs first because it inflates the view, which creates the chat manager and
		// chat bar used below.
		super.onShow();
		chatPresenter.resume();
		chatBar.reattachEmojiManager();
		SDKCore.getInstance().getEmotionManager().addListener(adapter);
		updateUnread(SDKCore.getInstance().getDataHelper().getDataSource().getUnreadCount());
	}

	private void updateUnread(int count)
	{
		// For example, a count of 0 hides the badge and 3 shows it with the message_unread text
		// formatted with 3.
		if (count < 1)
		{
			unreadView.setVisibility(View.GONE);
		}
		else
		{
			unreadView.setVisibility(View.VISIBLE);
			unreadView.setText(String.format(rootView.getContext().getString(R.string.message_unread), count));
		}
	}

	@Override
	public void onHide()
	{
		super.onHide();
		SDKCore.getInstance().getEmotionManager().removeListener(adapter);
		chatBar.resetInput();
		chatPresenter.pause();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Removes the registration made by key in inflateView, after the base class has released
		// its callbacks.
		SDKCore.getInstance().getDataSource().removeListener(hashKey);
		chatBar.hideKeyboard();
		chatPresenter.release();
	}

	@Override
	public void onDataChanged()
	{
		updateUnread(SDKCore.getInstance().getDataSource().getUnreadCount());
	}
}
