/*
 * Presents a banner saying that a friend invites the user into a lobby, slides it down from above,
 * and removes it after a timeout or when the user rejects or accepts. createView waits for the
 * first global layout so the measured height is known. onGlobalLayout then slides the view in and
 * posts this object as a delayed Runnable whose run dismisses it. dismiss cancels that pending
 * post, slides the banner out, and asks the host to close it once the slide is over. On success
 * the ILobbyEnterCallback methods dismiss the banner; on failure they show the error and restart
 * the timeout.
 */
package com.zallarix.zmgamesdk.account.view;

import android.animation.ObjectAnimator;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.JsonBuilder;
import com.zallarix.zmgamesdk.core.misc.MainThread2;
import com.zallarix.zmgamesdk.core.misc.ToastUtil;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.lobby.callback.DefaultCallback;
import com.zallarix.zmgamesdk.lobby.callback.ILobbyEnterCallback;

/**
* sliding invitation view on the top
 */
public class FriendInviteHintView extends SimpleFriendView
        implements ViewTreeObserver.OnGlobalLayoutListener,
        ILobbyEnterCallback,
        Runnable {
    private static final int LAYOUT_ID = R.layout.view_friend_invite_hint;

    public static FriendInviteHintView newInstance(int friendId, int roomId) {
        return new FriendInviteHintView(friendId, roomId);
    }

    private int friendId = 0;
    private int roomId = 0;

    private TextView hintText = null;
    private View rejectButton = null;
    private View acceptButton = null;

    private FriendInviteHintView(int id, int roomId) {
        super(LAYOUT_ID);

        this.friendId = id;
        this.roomId = roomId;
    }

    @Override
    public View createView(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        super.createView(inflater, parent);

        hintText = (TextView) findViewById(R.id.tvHint);
        rejectButton = findViewById(R.id.rejectTv);
        acceptButton = findViewById(R.id.acceptTv);

        bindClickListeners();
        bindText();

        // The listener is added only when the observer is alive; if it is not, no slide-in or
        // auto-dismiss is ever scheduled.
        if (getView().getViewTreeObserver().isAlive()) {
            // wait for it to layout, so we can calculate it's size
            getView().getViewTreeObserver().addOnGlobalLayoutListener(this);
        }

        return getView();
    }

    private void bindClickListeners() {
        rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.info("friInviteView, click, roomId: " + roomId + ", fri: " + friendId);

                // The banner is dismissed before the lobby callback runs, so the slide-out starts
                // no matter how the invite is handled.
                dismiss();

                DefaultCallback.onInviteLobby(roomId, friendId);
            }
        });
    }

    private void bindText() {
        setWidth(getDimensionPixelSize(R.dimen.zm_sdk_window_friend_invite_hint_width));
        setTitle(R.string.zm_sdk_friend_invite);

        // bind content
        String namE = JsonBuilder.encode(
                SDKCore.getInstance().getDataHelper().getFriend(friendId).getNickname());
        // The friend must be in the data helper, because getFriend's result is used without a null
        // check; the encoded name is tinted and placed before the fixed invitation text.
        CharSequence nameHintStr = JsonBuilder.clickableText(namE, getColor(R.color.sdk_friend_invite_name_color),
                false, null);
        String suffixStr = getString(R.string.zm_sdk_someone_invite_you_to_enter_a_lobby_to_play_game);
        hintText.setText(JsonBuilder.concat(
                nameHintStr, suffixStr));
    }

    private void slideIn() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(
                getView(), "translationY", getMeasuredHeight() * -1, 0);
        animator.setDuration(500);
        animator.start();
    }

    private void slideOut() {
        // Mirror of slideIn: moves from 0 up to minus the measured height over the same 500
        // duration.
        ObjectAnimator animator = ObjectAnimator.ofFloat(
                getView(), "translationY", 0, getMeasuredHeight() * -1);
        animator.setDuration(500);
        animator.start();
    }

    @Override
    public void release() {
        // Drops any pending auto-dismiss so run cannot call dismiss after the view is released.
        cancelAutoDismiss();

        super.release();
    }

    private void cancelAutoDismiss() {
        MainThread2.remove(this);
    }

    private void scheduleAutoDismiss() {
        // Posts this object itself, which is why cancelAutoDismiss can remove exactly this post
        // with MainThread2.remove(this).
        MainThread2.postDelayed(5000, this);
    }

    protected void dismiss() {
        // Cancelling first keeps a still-pending auto-dismiss from starting a second slide-out
        // after a click.
        cancelAutoDismiss();
        slideOut();

        // close the view while animation finished
        MainThread2.postDelayed(500, new Runnable() {
            @Override
            public void run() {
                // The delay matches the 500 slide duration, and the null check skips the close if
                // the host is gone by the time the post runs.
                if (getHost() != null) {
                    getHost().closeView(FriendInviteHintView.this);
                }
            }
        });
    }

    @Override
    public void run() {
        // auto dismiss
        dismiss();
    }

    @Override
    public void onSuccess(int userzmId) {
        dismiss();
    }

    @Override
    public void onFail(int errorCode, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            ToastUtil.show(msg);
        }

        // A failed enter leaves the banner up with a fresh timeout instead of closing it at once.
        scheduleAutoDismiss();
    }

    @Override
    public void onGlobalLayout() {
        if (getView() != null && getView().getViewTreeObserver().isAlive()) {
            // Removed on the first call, so the slide-in and the timeout are set up once and not
            // on every later layout pass.
            getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }

        slideIn();

        scheduleAutoDismiss();
    }
}
