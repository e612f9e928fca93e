/*
 * Shows friends from a keyed HashList as rows in a ListView, each drawn by a private view holder
 * that is reused when Android recycles the row. getView inflates or reuses a row and calls the
 * holder's bind, which takes the holder's Account.LoadCallback off the friend shown before and
 * registers it on the new one, using a per-holder key and the owning BaseFriendView. That callback
 * fills in the name, head, status label, invite and add buttons, and the playing-game icon. Click
 * handlers read the holder's friend field when clicked, so they act on whichever friend was bound
 * last. The mode field only decides whether tapping the head does anything.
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
import com.zallarix.zmgamesdk.account.view.FriendAddVerifyView;
import com.zallarix.zmgamesdk.account.view.FriendInformationView;
import com.zallarix.zmgamesdk.core.page.PageFactory;
import com.zallarix.zmgamesdk.core.model.Account;
import com.zallarix.zmgamesdk.core.model.FriendInfo;
import com.zallarix.zmgamesdk.core.model.Portrait;
import com.zallarix.zmgamesdk.core.friend.BaseFriendView;
import com.zallarix.zmgamesdk.core.friend.FriendNavigator;
import com.zallarix.zmgamesdk.core.friend.FriendParams;
import com.zallarix.zmgamesdk.core.manager.PortraitManager;
import com.zallarix.zmgamesdk.core.misc.FriendStateBinder;
import com.zallarix.zmgamesdk.core.misc.ImageLoader;
import com.zallarix.zmgamesdk.core.misc.RoundedCornerTransformation;
import com.zallarix.zmgamesdk.core.misc.ToastUtil;
import com.zallarix.zmgamesdk.core.misc.collect.HashList;
import com.zallarix.zmgamesdk.core.misc.log.DebugStackLogger;
import com.zallarix.zmgamesdk.core.widget.HeadLayout;
import com.zallarix.zmgamesdk.lobby.LobbyDispatcher;
import com.zallarix.zmgamesdk.lobby.block.LobbyBlockList;

public class FriendListAdapter extends BaseAdapter {
    private HashList<String, FriendInfo> list;
    private LayoutInflater inflater;
    private BaseFriendView friendManager;
    /**
     * A head click does nothing when mode is 2; any other value, including the default 1, opens a
     * chat or the friend's info page.
     */
    private int mode = 1;

    /**
     * Keeps a reference to the caller's HashList rather than a copy. Also reads the inflater from
     * the SDK's current activity, so an activity must already be set when the adapter is built.
     */
    public FriendListAdapter(HashList<String, FriendInfo> friendInfos, BaseFriendView friendManager) {
        this.list = friendInfos;
        this.friendManager = friendManager;
        inflater = ZMGameSDK.defaultSDK().getActivity().getLayoutInflater();
        DebugStackLogger.info("mList.size()= " + list.size());
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows no rows rather than failing here.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.getAt(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever items before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FriendViewHolder holder = null;
        // A new row is inflated and its holder is stored in the view tag; a recycled row gets its
        // holder back from the tag, so findViewById and listener setup run once per row view.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.friend_list_item, null);
            holder = new FriendViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (FriendViewHolder) convertView.getTag();
        }
        // Binding runs on every call, so a recycled holder moves its listener to the friend now at
        // this position.
        holder.bind(list.getAt(position));
        return convertView;
    }

    private class FriendViewHolder {

        private TextView nameView;
        private HeadLayout headView;
        private TextView labelView;

        private TextView inviteView = null;
        private TextView addView;
        private ImageView playingView;

        private FriendInfo friend;
        private String key;
        private Account.LoadCallback listener;

        private View itemView;

        public FriendViewHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.tv_name);
            headView = (HeadLayout) view.findViewById(R.id.hl_head);
            labelView = (TextView) view.findViewById(R.id.tv_label);
            inviteView = (TextView) view.findViewById(R.id.tv_invite);
            addView = (TextView) view.findViewById(R.id.tv_add);
            playingView = (ImageView) view.findViewById(R.id.iv_playing_game);
            itemView = view.findViewById(R.id.rl_friend_list_item);

            inviteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If blockUid returns true, bind is re-run on the same friend so the row
                    // re-registers; otherwise a failure toast is shown.
                    if (LobbyBlockList.blockUid(friend.getUid())) {
                        bind(friend);
                    } else {
                        ToastUtil.show(R.string.zm_sdk_fail_to_invite_friend);
                    }
                }
            });

            addView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the add-friend verification page for the friend bound at click time.
                    ZMGameSDK.defaultSDK().switchTo(PageFactory.create(FriendAddVerifyView.newInstance(friend.getUid())));
                }
            });

            headView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(FriendListAdapter.this.mode!=2)
                    {
                        // 点击左侧头像时
                        if (friend.isOnline()) {
                            //好友在线 直接显示好友聊天页面
                            FriendParams friendPageParams = new FriendParams();
                            // An online friend goes straight to view id 2, with the friend's hash
                            // key passed under "hashkey".
                            friendPageParams.put("hashkey", friend.getHashKey());
                            FriendNavigator.dispatchToView(2, friendPageParams);
                        } else {
                            // An offline friend first gets the information page, and its
                            // chat-start callback builds the key with Account.makeKey(0, uid) to
                            // reach the same view as the online path.
                            ZMGameSDK.defaultSDK().switchTo(PageFactory.create(FriendInformationView.newInstance(friend.getUid(), new FriendInformationView.OnChatStartListener() {
                                @Override
                                public void onChatStart(int uid) {
                                    // 点击发起聊天的触发 好友开始聊天页面
                                    FriendParams friendPageParams = new FriendParams();
                                    friendPageParams.put("hashkey", Account.makeKey(0, uid));
                                    FriendNavigator.dispatchToView(2, friendPageParams);
                                }
                            })));
                        }
                    }
                }
            });

            // The callback casts the account to FriendInfo, so any other Account type delivered
            // here throws ClassCastException.
            listener = new Account.LoadCallback() {
                @Override
                public void onLoaded(String s, Account account) {

                    FriendInfo item = (FriendInfo) account;

                    nameView.setText(item.getName());

                    {
                        // The second argument is true only for an offline friend; an offline
                        // non-friend or any online account gets false.
                        headView.setAccount(account, item.isOnline()==false&&item.isFriend());
                    }

                    // A non-friend row shows only the add button; the label, game icon and invite
                    // button are removed from layout.
                    if(!item.isFriend())
                    {
                        labelView.setVisibility(View.GONE);
                        playingView.setVisibility(View.GONE);
                        addView.setVisibility(View.VISIBLE);
                        inviteView.setVisibility(View.GONE);
                    }
                    else
                    {
                        LobbyDispatcher dispatcher = LobbyDispatcher.getInstance();

                        addView.setVisibility(View.GONE);
                        // Invite is shown only when all four hold: the user is in a lobby, is the
                        // creator of the current lobby, this friend is invitable, and this friend
                        // is not already a member. The last two checks read the holder's friend
                        // field, not item.
                        boolean bInviteVisible = dispatcher.isInLobby() && dispatcher.isLobbyCreator(dispatcher.getLobbyId()) &&
                                friend.isInvitable() && !dispatcher.isMember(friend.getUid());
                        inviteView.setVisibility(bInviteVisible ? View.VISIBLE : View.GONE);


                        // A uid already in LobbyBlockList disables the button and switches its
                        // text to the been-invited string.
                        boolean isInvited = LobbyBlockList.isBlocked(item.getUid());
                        inviteView.setEnabled(!isInvited);
                        inviteView.setText(isInvited?R.string.zm_sdk_been_invited:R.string.invite);
                        FriendStateBinder.bindFriendState(labelView, item);

                        if (item.isPlayingGame()) {
                            // The portrait is looked up by the game id as a string; if none is
                            // found, uri stays null and the load is still issued with it.
                            Portrait portrait = PortraitManager.getInstance().getPortrait(String.valueOf(item.getGameId()));
                            Uri uri = null;
                            if (portrait != null) uri = portrait.getUri();

                            {
                                RequestManager requestManager = ImageLoader.getRequestManager();
                                // With no RequestManager no image is requested, but the icon is
                                // still made visible below.
                                if (requestManager != null) {
                                    requestManager.load(uri).
                                            dontAnimate().
                                            transform(new RoundedCornerTransformation(ZMGameSDK.defaultSDK().getActivity(), 10)).
                                            into(playingView);
                                }
                            }

                            playingView.setVisibility(View.VISIBLE);
                        } else {
                            // INVISIBLE keeps the icon's space in the row, unlike the GONE used
                            // for non-friends.
                            playingView.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            };

            // The listener key is the holder's class name followed by its hashCode, and the same
            // key is used for both addListener and removeListener.
            key = getClass().getName() + hashCode();
        }

        public void bind(FriendInfo friend) {
            // The old friend's listener is removed with the same key and owner used when it was
            // added, before the new friend is attached.
            if (this.friend != null) {
                this.friend.removeListener(key, friendManager);
            }

            this.friend = friend;

            if (this.friend != null) {
                this.friend.addListener(key, friendManager, listener);
            }
        }
    }
}
