/*
 * Shows recent conversations in a ListView, each row pairing a Conversation with the Account found
 * under the same hash key. Each RecentViewHolder keeps two registrations, both under the owning
 * BaseFriendView but with different keys. The conversation listener updates the unread badge and
 * the last message. The account listener updates the name, head, online text and playing-game
 * icon. bind swaps both registrations to the row's new conversation. A conversation or account
 * whose hash key equals FriendConstants.PLACEHOLDER_KEY is drawn as a special row whose badge
 * counts pending friend requests instead of unread messages.
 */
package com.zallarix.zmgamesdk.core.friend.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.model.Account;
import com.zallarix.zmgamesdk.core.model.Conversation;
import com.zallarix.zmgamesdk.core.model.FriendInfo;
import com.zallarix.zmgamesdk.core.model.Portrait;
import com.zallarix.zmgamesdk.core.friend.BaseFriendView;
import com.zallarix.zmgamesdk.core.manager.FriendConstants;
import com.zallarix.zmgamesdk.core.manager.PortraitManager;
import com.zallarix.zmgamesdk.core.misc.ImageLoader;
import com.zallarix.zmgamesdk.core.misc.RoundedCornerTransformation;
import com.zallarix.zmgamesdk.core.misc.collect.HashList;
import com.zallarix.zmgamesdk.core.misc.log.DebugStackLogger;
import com.zallarix.zmgamesdk.core.widget.HeadLayout;
import com.zallarix.zmgamesdk.widget.UnreadBadge;

public class RecentListAdapter extends BaseAdapter {
    private HashList<String, Conversation> list;
    private LayoutInflater inflater;
    private BaseFriendView friendManager;

    /**
     * Keeps the caller's HashList by reference; the SDK activity must be available to get the
     * inflater.
     */
    public RecentListAdapter(HashList<String, Conversation> conversations, BaseFriendView friendManager) {
        this.friendManager = friendManager;
        this.list = conversations;
        inflater = ZMGameSDK.defaultSDK().getActivity().getLayoutInflater();
        DebugStackLogger.info("mList.size()= " + list.size());
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.getAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecentViewHolder holder = null;
        if (convertView == null) {
            // The row is inflated once and its holder is kept in the tag; later calls reuse it and
            // only rebind.
            convertView = inflater.inflate(R.layout.recently_list_item, null);
            holder = new RecentViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (RecentViewHolder) convertView.getTag();
        }
        holder.bind(list.getAt(position));
        return convertView;
    }

    private class RecentViewHolder {

        private TextView nameView;
        private HeadLayout headView;

        private TextView onlineView;
        private TextView contentView;
        private UnreadBadge statusView;
        private ImageView playingView;

        private Conversation session;
        private Account friend;

        private String friendKey;
        private String sessionKey;

        private Account.LoadCallback friendListener;
        private Conversation.Listener sessionListener;

        public RecentViewHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.tv_name);
            headView = (HeadLayout) view.findViewById(R.id.hl_head);

            onlineView = (TextView) view.findViewById(R.id.tv_online);
            contentView = (TextView) view.findViewById(R.id.tv_last_content);
            // UnreadBadge is built from the whole row view, not from a single child view.
            statusView = new UnreadBadge(view);
            playingView = (ImageView) view.findViewById(R.id.iv_playing_game);

            friendListener = new Account.LoadCallback() {
                @Override
                public void onLoaded(String key, Account account) {
                    nameView.setText(account.getName());

                    // Any account without the placeholder key is cast to FriendInfo, so it must be
                    // one.
                    if(!FriendConstants.PLACEHOLDER_KEY.equals(account.getHashKey()))
                    {
                        FriendInfo friend = (FriendInfo) account;

                        FriendInfo.setStatusText(onlineView, friend.getStatus());

                        // The status text is visible only while the friend is offline; online
                        // friends have it removed from layout.
                        onlineView.setVisibility(friend.isOnline() ? View.GONE : View.VISIBLE);

                        if (friend.isPlayingGame()) {
                            // The game portrait is looked up by the game id as a string; a missing
                            // portrait leaves uri null, and it is still passed to Glide.
                            Portrait portrait = PortraitManager.getInstance().getPortrait(String.valueOf(friend.getGameId()));
                            Uri uri = null;
                            if (portrait != null) uri = portrait.getUri();

                            {
                                RequestManager requestManager = ImageLoader.getRequestManager();
                                if (requestManager != null) {
                                    requestManager.load(uri).
                                            dontAnimate().
                                            transform(new RoundedCornerTransformation(ZMGameSDK.defaultSDK().getActivity(), 10)).
                                            into(playingView);
                                }
                            }

                            playingView.setVisibility(View.VISIBLE);
                        } else {
                            playingView.setVisibility(View.INVISIBLE);
                        }

                        // The second argument is true for an offline friend; the placeholder
                        // branch below always passes false.
                        headView.setAccount(account, !friend.isOnline());
                    }
                    else
                    {
                        // The placeholder row hides the game and online views but keeps their
                        // space.
                        playingView.setVisibility(View.INVISIBLE);
                        onlineView.setVisibility(View.INVISIBLE);

                        // The badge shows the size of the friend cache's request list; for
                        // example, 3 pending requests give a count of 3.
                        int count = SDKCore.getInstance().getDataHelper().getFriendCache().getRequests().size();
                        statusView.updateCount(count);

                        headView.setAccount(account, false);
                    }
                }
            };

            sessionListener = new Conversation.Listener() {
                @Override
                public void onUpdate(String s, Conversation conversation) {

                    // The conversation listener repeats the placeholder check, so the badge shows
                    // the request count whichever listener fires last.
                    if (FriendConstants.PLACEHOLDER_KEY.equals(conversation.getHashKey())) {
                        int count = SDKCore.getInstance().getDataHelper().getFriendCache().getRequests().size();
                        statusView.updateCount(count);
                    } else {
                        statusView.updateCount(conversation.getUnreadCount());
                    }
                    // The last-content text is set for every conversation, placeholder included.
                    contentView.setText(conversation.getLastContent());
                }
            };

            // The session key also appends the listener's hashCode, so it differs from the friend
            // key built from the same prefix.
            sessionKey = getClass().getName() + hashCode() + sessionListener.hashCode();
            friendKey = getClass().getName() + hashCode();
        }

        /**
         * Moves the session listener first, then the account listener; the account is looked up
         * from the conversation's hash key each time.
         */
        public void bind(Conversation conversation) {
            if (session != null) {
                session.removeListener(sessionKey, friendManager);
            }

            session = conversation;

            if (session != null) {
                session.addListener(sessionKey, friendManager, sessionListener);
            }

            // The previous account's listener is removed even when the new conversation is null.
            if (friend != null) {
                friend.removeListener(friendKey, friendManager);
            }

            if (conversation != null) {
                // If no account is found under this key, the row gets only session updates until
                // it is rebound.
                friend = SDKCore.getInstance().getDataHelper().getAccount(conversation.getHashKey());
                if (friend != null) {
                    friend.addListener(friendKey, friendManager, friendListener);
                }
            }
        }
    }
}
