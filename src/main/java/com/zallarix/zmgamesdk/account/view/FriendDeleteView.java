/*
 * Asks the user to confirm removing one friend; on confirm it sends a contact-edit request for
 * that friend id and closes the host. The prompt formats the encoded nickname into the
 * confirm_delete string. From construction until release the view listens to the friend cache
 * under the key "friendDelete", and it closes the host whenever the friend is no longer in the
 * cache.
 */
package com.zallarix.zmgamesdk.account.view;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.model.FriendInfo;
import com.zallarix.zmgamesdk.core.data.FriendInfoCache;
import com.zallarix.zmgamesdk.core.misc.JsonBuilder;
import com.zallarix.zmgamesdk.core.misc.ToastUtil;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.protocol.ContactEditProtocol;

public class FriendDeleteView extends SimpleFriendView
        implements FriendInfoCache.Listener {
    private static final int LAYOUT_ID = R.layout.view_friend_delete;

    public static FriendDeleteView newInstance(int friendId) {
        return new FriendDeleteView(friendId);
    }

    private int friendId = 0;
    private TextView tipText = null;
    private View deleteButton = null;
    private View cancelButton = null;

    private FriendDeleteView(int friendId) {
        super(LAYOUT_ID);

        this.friendId = friendId;

        friendManager().addListener("friendDelete", this);
    }

    @Override
    public View createView(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        super.createView(inflater, parent);

        tipText = (TextView) findViewById(R.id.tvTip);
        deleteButton = findViewById(R.id.deleteTv);
        cancelButton = findViewById(R.id.cancle);

        setWidth(getDimensionPixelSize(R.dimen.zm_sdk_window_friend_information_width));

        bindClickListeners();
        fillViews();

        return getView();
    }

    private void bindClickListeners() {
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.info("friDelView, click");

                // Deletion is sent only while the state machine reports state 3; otherwise a
                // network error toast appears and the window stays open. When it is sent, the host
                // closes right after the request goes to ContactEditProtocol, without waiting for
                // any reply.
                int network = SDKCore.getInstance().getStateMachine().getState();
                if (network != 3) {
                    ToastUtil.show(R.string.network_error);
                    return;
                }

                // send deletion request
                ContactEditProtocol.send(SDKCore.getInstance(), friendId);

                // close window
                getHost().close();
            }

        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHost().close();
            }
        });
    }

    private void fillViews() {
        setTitle(R.string.zm_sdk_personal_information);

        // The friend must exist in the data helper, because its nickname is read without a null
        // check; the name is encoded before format inserts it.
        FriendInfo connectionInfo = SDKCore.getInstance().getDataHelper().getFriend(friendId);
        String namE = JsonBuilder.encode(connectionInfo.getNickname());
        tipText.setText(String.format(getString(R.string.confirm_delete), namE));
    }

    private FriendInfoCache friendManager() {
        return SDKCore.getInstance().getDataHelper().getFriendCache();
    }

    @Override
    public void release() {
        friendManager().removeListener("friendDelete");

        super.release();
    }

    @Override
    public void onFriendsChanged() {
        // Closes the prompt whenever a cache change leaves friendId out of the friend list,
        // whatever caused the change.
        if (!friendManager().isFriend(friendId)) {
            getHost().close();
        }
    }
}
