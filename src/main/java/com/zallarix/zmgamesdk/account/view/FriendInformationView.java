/*
 * Shows one friend's avatar, nickname and id, with buttons to start a chat, open the delete
 * confirmation page, or open a report flow for that friend. Chat passes the id to the
 * OnChatStartListener given to newInstance and closes the host. Delete and report switch the SDK
 * to new pages built from friendId. From construction until release the view is registered with
 * the friend cache under "friendInformation", and it closes the host as soon as the cache stops
 * listing the friend.
 */
package com.zallarix.zmgamesdk.account.view;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.page.PageFactory;
import com.zallarix.zmgamesdk.core.model.FriendInfo;
import com.zallarix.zmgamesdk.core.data.FriendInfoCache;
import com.zallarix.zmgamesdk.core.misc.ImageLoader;
import com.zallarix.zmgamesdk.core.misc.JsonBuilder;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.report.ReportFlow;

/**
 * friend information
 */
public class FriendInformationView extends SimpleFriendView
        implements FriendInfoCache.Listener {
    private static final int LAYOUT_ID = R.layout.view_friend_information;

    public static FriendInformationView newInstance(int friendId, OnChatStartListener cb) {
        return new FriendInformationView(friendId, cb);
    }

    public interface OnChatStartListener {
        void onChatStart(int friendId);
    }

    private int friendId = 0;
    /**
     * May be null; in that case the chat button does nothing at all and does not even close the
     * window.
     */
    private OnChatStartListener listener = null;

    private ImageView headImage = null;
    private TextView nameText = null;
    private TextView idText = null;
    private View deleteButton = null;
    private View chatButton = null;
    private TextView reportText = null;

    private FriendInformationView(int connectionId, OnChatStartListener cb) {
        super(LAYOUT_ID);

        this.friendId = connectionId;
        this.listener = cb;

        friendManager().addListener("friendInformation", this);
    }

    @Override
    public View createView(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        super.createView(inflater, parent);

        headImage = (ImageView) findViewById(R.id.ivHead);
        nameText = (TextView) findViewById(R.id.tvName);
        idText = (TextView) findViewById(R.id.tvId);
        deleteButton = findViewById(R.id.deleteTv);
        chatButton = findViewById(R.id.chatTv);
        reportText = (TextView) findViewById(R.id.tv_friend_report);

        setWidth(getDimensionPixelSize(R.dimen.zm_sdk_window_friend_information_width));

        bindClickListeners();
        fillViews();

        return getView();
    }

    private void bindClickListeners() {
        // Switches to a FriendDeleteView page; this view is not closed here and keeps listening to
        // the cache until release.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // switch to next: confirm deletion view
                ZMGameSDK.defaultSDK().switchTo(PageFactory.create(
                        FriendDeleteView.newInstance(friendId)));
            }
        });
        chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.info("friInfoView, click");

                if (listener != null) {
                    listener.onChatStart(friendId);
                    // The window closes only after the listener has been told, and only when a
                    // listener exists.
                    getHost().close();
                }
            }
        });

        reportText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The report target is the string "0&" followed by the id, so friend 42 yields
                // "0&42", which is passed with type byte 11.
                ZMGameSDK.defaultSDK().switchTo(ReportFlow.createWithType(
                        "0&" + friendId, (byte) 11));
            }
        });
    }

    /**
     * fill views with data
     */
    private void fillViews() {
        setTitle(R.string.zm_sdk_personal_information);

        // The friend must be known to the data helper, because the result is dereferenced without
        // a null check.
        FriendInfo connectionInfo = SDKCore.getInstance().getDataHelper().getFriend(friendId);

        // init images
        ImageLoader.loadRoundHead(connectionInfo, headImage);

        // set name
        String namE = JsonBuilder.encode(connectionInfo.getNickname());
        nameText.setText(namE);

        // set id
        String idsStr = "ID: " + connectionInfo.getUid();
        // Shows the numeric uid after a fixed prefix, for example ID: 12345678.
        idText.setText(idsStr);
    }

    private FriendInfoCache friendManager() {
        return SDKCore.getInstance().getDataHelper().getFriendCache();
    }

    @Override
    public void release() {
        friendManager().removeListener("friendInformation");

        super.release();
    }

    @Override
    public void onFriendsChanged() {
        // Any cache change that removes friendId from the friend list closes this page.
        if (!friendManager().isFriend(friendId)) {
            getHost().close();
        }
    }
}
