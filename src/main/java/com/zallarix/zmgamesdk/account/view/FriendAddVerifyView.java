/*
 * Shows a dialog page for sending a friend request to one user, with the input prefilled with a
 * greeting built from the current user's nickname. createView looks up the views, binds the cancel
 * and confirm clicks, then fills the text. Confirm opens a wait dialog and starts an AddFriendTask
 * with this view as its callback; onSuccess or onFailure then cancels that dialog. The target's
 * FriendInfo is read from the data helper without a null check, so the friendId given to
 * newInstance has to be known there before createView runs.
 */
package com.zallarix.zmgamesdk.account.view;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.model.FriendInfo;
import com.zallarix.zmgamesdk.core.model.UserInfo;
import com.zallarix.zmgamesdk.core.friend.request.AddFriendTask;
import com.zallarix.zmgamesdk.core.misc.JsonBuilder;
import com.zallarix.zmgamesdk.core.misc.ToastUtil;
import com.zallarix.zmgamesdk.core.misc.log.Logger;

public class FriendAddVerifyView extends SimpleFriendView implements AddFriendTask.AddFriendCallback {
    private static final int LAYOUT_ID = R.layout.view_friend_add_verify;

    public static FriendAddVerifyView newInstance(int friendId) {
        return new FriendAddVerifyView(friendId);
    }

    /**
     * Target user of the request; set once by the constructor and read by fillViews and the
     * confirm click.
     */
    private int friendId = 0;

    private TextView nameHintText = null;
    private EditText verifyInput = null;
    private View cancelView = null;
    private View confirmView = null;

    private FriendAddVerifyView(int connection) {
        super(LAYOUT_ID);

        this.friendId = connection;
    }

    @Override
    public View createView(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Runs first so the findViewById lookups below have the LAYOUT_ID layout to search.
        super.createView(inflater, parent);

        nameHintText = (TextView) findViewById(R.id.tvNameHint);
        verifyInput = (EditText) findViewById(R.id.et);
        cancelView = findViewById(R.id.cancelTv);
        confirmView = findViewById(R.id.confirmTv);

        setWidth(getDimensionPixelSize(R.dimen.zm_sdk_window_friend_add_verify_width));

        bindClickListeners();
        // fillViews comes last because it writes into nameHintText and verifyInput, which are only
        // assigned above.
        fillViews();

        return getView();
    }

    private void bindClickListeners() {
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.info("friAddVerifyView, cancel click");

                getHost().close();
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.info("friAddVerifyView, confirm click");

                // The dialog stays up until the task calls onSuccess or onFailure, and each of
                // them cancels it.
                showWaitDialog(0);

                // Sends whatever the input holds at click time, including an empty string if the
                // user cleared the prefilled text.
                new AddFriendTask().start(friendId, verifyInput.getText().toString(),
                        FriendAddVerifyView.this);
            }
        });
    }

    /**
     * fill views with data
     */
    private void fillViews() {
        setTitle(R.string.zm_sdk_add_friend_verify);

        // fill hint
        FriendInfo connectionInfo = SDKCore.getInstance().getDataHelper().getFriend(friendId);
        String namE = JsonBuilder.encode(connectionInfo.getNickname());
        // Wraps the uid in parentheses and tints it cyanblue, so uid 12345678 appears as
        // (12345678) after the nickname.
        CharSequence idStr = JsonBuilder.clickableText("(" + connectionInfo.getUid() + ")",
                getColor(R.color.cyanblue), false, null);
        this.nameHintText.setText(JsonBuilder.concat(
                getString(R.string.zm_sdk_add_friend_verify_title),
                namE, idStr));

        // 默认文本信息
        String defaultText = getString(R.string.zm_sdk_add_friend_default_hint);
        UserInfo userInfo = SDKCore.getInstance().getDataHelper().getUserInfo();
        // Without user info the input gets only the default hint; otherwise the encoded own
        // nickname is appended to it.
        defaultText = userInfo != null ? defaultText + JsonBuilder.encode(userInfo.getNickname()) : defaultText;
        this.verifyInput.setText(defaultText);
    }

    @Override
    public void onSuccess() {
        Logger.info("friAddVerifyView, onSuccess");

        cancelWaitDialog();
        ToastUtil.show(R.string.zm_sdk_request_has_been_sent_please_wait);
        // Closes just this view through the host, whereas cancel closes the whole host.
        getHost().closeView(this);
    }

    @Override
    public void onFailure(int whichFail, String msg) {
        Logger.info("friAddVerifyView, onFail");

        cancelWaitDialog();
        // The failure code is ignored; only the message from the task is shown.
        showToast(msg);
    }
}
