/*
 * Shows one of the friend menu's list pages, chosen by the page number given at creation. Page 1
 * lists the recent conversations and refreshes on the data source's change callbacks. Page 4
 * rebuilds its list from the recent players each time it is shown. Page 3 has no list of its own,
 * and when shown inside a lobby it switches to that room's chat. A tap on any row opens a ChatView
 * on the row's key, except the friend-requests placeholder row, which opens the request view.
 */
package com.zallarix.zmgamesdk.core.friend;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.data.DataSource;
import com.zallarix.zmgamesdk.core.friend.adapter.FriendListAdapter;
import com.zallarix.zmgamesdk.core.friend.adapter.RecentListAdapter;
import com.zallarix.zmgamesdk.core.manager.FriendConstants;
import com.zallarix.zmgamesdk.core.misc.collect.HashList;
import com.zallarix.zmgamesdk.core.model.Account;
import com.zallarix.zmgamesdk.core.model.Conversation;
import com.zallarix.zmgamesdk.core.model.FriendInfo;
import com.zallarix.zmgamesdk.lobby.LobbyDispatcher;

/**
 * The friend menu's other pages: 1 the recent chats (and the friend requests' row), 3 the chat of the game room the user is in,
 * 4 the players the user played with lately. A chat opens on the page it was picked from.
 */
public class FriendPageView extends BaseFriendMainView implements DataSource.DataListener {
    /**
     * 1, 3 or 4 as FriendPanel passes it; page 2 is built by another class.
     */
    private final int page;
    private ListView listView;
    private TextView emptyView;
    private BaseAdapter adapter;

    public static FriendPageView newInstance(FriendPanel panel, int page) {
        return new FriendPageView(panel, page);
    }

    private FriendPageView(FriendPanel panel, int page) {
        super(panel, R.layout.friend_page_view);
        this.page = page;
    }

    @Override
    public View inflateView() {
        super.inflateView();
        listView = (ListView) rootView.findViewById(R.id.lv_page);
        emptyView = (TextView) rootView.findViewById(R.id.tv_empty);
        // The list shows this text whenever its adapter is missing or has no rows, which is how
        // page 3 shows its message.
        listView.setEmptyView(emptyView);
        if (page == 1) {
            adapter = new RecentListAdapter(SDKCore.getInstance().getDataSource().getRecentConversations(), this);
            // The key mixes the class name and hashCode so each page instance registers
            // separately; onDestroy removes it with the same key.
            SDKCore.getInstance().getDataSource().addListener(getClass().getName() + hashCode(), this);
            listView.setAdapter(adapter);
        }
        // Page 3 never gets an adapter, so this text is all it shows outside a chat.
        emptyView.setText(page == 3 ? R.string.zm_sdk_not_in_room : R.string.zm_sdk_no_content);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are Conversations on page 1 and FriendInfos on page 4.
                Object item = adapter.getItem(position);
                if (item instanceof Conversation && FriendConstants.PLACEHOLDER_KEY.equals(((Conversation) item).getHashKey())) {
                    FriendNavigator.openAddRequestView(FriendPageView.this);
                    return;
                }
                // Both row kinds yield the hash key that the chat opens on.
                openChat(item instanceof Conversation ? ((Conversation) item).getHashKey() : ((FriendInfo) item).getHashKey());
            }
        });
        return rootView;
    }

    private HashList<String, FriendInfo> recentPlayers() {
        // Rebuilt from the helper's current recent players on each call, keyed by each player's
        // hash key.
        HashList<String, FriendInfo> players = new HashList<>();
        for (FriendInfo player : SDKCore.getInstance().getDataHelper().getRecentPlayers()) {
            players.put(player.getHashKey(), player);
        }
        return players;
    }

    private void openChat(String hashKey) {
        ChatView chatView = ChatView.newInstance(this);
        FriendParams params = new FriendParams();
        params.put("hashkey", hashKey);
        chatView.setParams(params);
        switchToView(chatView);
    }

    /**
     * The room page opens the room's chat while the user is in a room.
     */
    @Override
    public void onShow() {
        super.onShow();
        if (page == 3 && LobbyDispatcher.getInstance().isInLobby()) {
            // Type 100 with the lobby id is the key of the room's chat. The check runs on every
            // show, so outside a room the page stays on its empty text.
            openChat(Account.makeKey(100, LobbyDispatcher.getInstance().getLobbyId()));
        } else if (page == 4) {
            // A new adapter on every show lets players set since the last show appear, since page
            // 4 gets no data-change callbacks.
            adapter = new FriendListAdapter(recentPlayers(), this);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onDataChanged() {
        // Only page 1 registers for this callback, but the null check also covers page 3, which
        // has no adapter.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        // Same key as in inflateView, so page 1 stops getting data changes once destroyed.
        SDKCore.getInstance().getDataSource().removeListener(getClass().getName() + hashCode());
        super.onDestroy();
    }
}
