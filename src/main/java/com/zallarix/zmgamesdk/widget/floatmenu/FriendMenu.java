package com.zallarix.zmgamesdk.widget.floatmenu;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.core.ActivityLifecycle;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.data.DataSource;
import com.zallarix.zmgamesdk.core.friend.FriendPanel;
import com.zallarix.zmgamesdk.core.friend.chatbar.FloatGameRoom;
import com.zallarix.zmgamesdk.core.misc.DebugLog;
import com.zallarix.zmgamesdk.core.misc.SDKTestConfig;
import com.zallarix.zmgamesdk.lobby.block.LobbyBlockList;
import com.zallarix.zmgamesdk.widget.UnreadBadge;

import java.util.ArrayList;
import java.util.List;

/**
 * A friend panel placed inside the activity's content view, not a separate window, that slides in
 * from the left. It listens to user info changes to update the unread badge and notify
 * FriendMenuListeners.
 */
public class FriendMenu implements DataSource.DataListener {

    private View rootView;
    private UnreadBadge friendWidget = null;
    private FriendPanel friendPanel;
    private List<FriendMenuListener> listeners = new ArrayList<>();
    private int lastState = 0;
    private int unreadCount = 0;
    private ObjectAnimator showAnimator;
    private ObjectAnimator hideAnimator;
    private FloatGameRoom friendData;
    private int panelWidth = 500;
    private FloatWindowMenu.OutsideTouchListener panelListener;
    private LinearLayout panel;
    private RelativeLayout closeButton;
    private Activity activity;
    private FriendMenuLifecycleListener lifecycleListener;
    private FriendMenuTabs tabs;

    public FriendMenu(@NonNull Activity activity, FloatWindowMenu.OutsideTouchListener l) {
        this.activity = activity;
        friendData = new FloatGameRoom();
        Resources resources = activity.getResources();
        int friendPageWidth = resources.getDimensionPixelSize(R.dimen.zm_sdk_friend_page_width);
        int friendMenuItemsWidth = resources.getDimensionPixelSize(R.dimen.zm_sdk_float_menu_approximate_width);
        // This is the slide distance, so the panel starts fully off screen. For example, 400 + 60
        // gives -460 to 0.
        panelWidth = friendPageWidth + friendMenuItemsWidth;
        panelListener = l;
        ViewGroup container = (ViewGroup) this.activity.findViewById(android.R.id.content);
        rootView = this.activity.getLayoutInflater().inflate(R.layout.sdk_friend_menu, null);
        container.addView(rootView);
        panel = (LinearLayout) rootView.findViewById(R.id.ll_friend_menu_view);
        friendPanel = new FriendPanel(rootView);
        tabs = new FriendMenuTabs(activity, rootView, this);
        closeButton = (RelativeLayout) rootView.findViewById(R.id.rl_close);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                close();
            }
        });
        friendWidget = new UnreadBadge(rootView);
        // Starts hidden. isVisible() and close() rely on this visibility.
        rootView.setVisibility(View.GONE);
        // Registered under the key "floatWindowFriend".
        SDKCore.getInstance().getDataSource().addListener("floatWindowFriend", this);
        initAnimators();
        lifecycleListener = new FriendMenuLifecycleListener();
    }

    /**
     * Removes rootView from its current parent and adds it back to the content view, so it becomes
     * the last child and is drawn above the rest. Exceptions are only logged.
     */
    private void reAttachView() {
        DebugLog.Logger.debug("FriendMenu reAttachView");
        try {
            if (rootView != null) {
                ViewParent p = rootView.getParent();
                if (p != null) {
                    ViewGroup f = (ViewGroup) p;
                    f.removeView(rootView);
                }
            } else {
                rootView = this.activity.getLayoutInflater().inflate(R.layout.sdk_friend_menu, null);
            }
            ViewGroup container = (ViewGroup) this.activity.findViewById(android.R.id.content);
            container.addView(rootView);
        } catch (Exception e) {
            DebugLog.Logger.error("FriendMenu reAttachView e.getMessage()=" + e.getMessage());
        }
    }

    public interface FriendMenuListener {
        public void onShown();

        public void onHidden();
    }

    public void open() {
        DebugLog.Logger.debug("FriendMenu openFriendMenu");
        FloatMenuManager.getInstance().hideLogoAndMenu();
        attach();
        friendPanel.open();
    }

    public void openForFriend() {
        DebugLog.DebugStackLogger.info("openFriendMenuForFriend");
        DebugLog.Logger.debug("FriendMenu openFriendMenuForFriend");
        // Skips the work when the panel is already open on page 2.
        if (!isVisible() || friendPanel.getCurrentPage() != 2) {
            FloatMenuManager.getInstance().hideLogoAndMenu();
            attach();
            friendPanel.showPage(2);
        }
    }

    public FloatGameRoom getReplyPanel() {
        return friendData;
    }

    private void initAnimators() {
        DebugLog.Logger.debug("initAnimator SDKTestConfig.sFriendmenuAnim =" + SDKTestConfig.friendMenuAnim);
        if (SDKTestConfig.friendMenuAnim) {
            showAnimator = ObjectAnimator.ofFloat(panel, "translationX", -panelWidth, 0);

        } else {
            // With only an end value, each start slides from the panel's current translationX to
            // 0.
            showAnimator = ObjectAnimator.ofFloat(panel, "translationX", 0);
        }
        showAnimator.setDuration(400);
        showAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                DebugLog.Logger.debug("show start");
                logLayout();

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                DebugLog.Logger.debug("show end");
                logLayout();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                DebugLog.Logger.debug("show cancel");
                logLayout();

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        hideAnimator = ObjectAnimator.ofFloat(panel, "translationX", 0, -panelWidth);
        hideAnimator.setDuration(400);
        hideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                DebugLog.Logger.debug("hide start");
                logLayout();

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only the end sets GONE. A cancelled hide leaves rootView VISIBLE.
                rootView.setVisibility(View.GONE);
                DebugLog.Logger.debug("hide end");
                logLayout();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                DebugLog.Logger.debug("hide cancel");
                logLayout();

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private void cancelAnimators() {
        if (showAnimator != null) {
            showAnimator.cancel();
        }
        if (hideAnimator != null) {
            hideAnimator.cancel();
        }
    }

    private void startShow() {
        // Cancelling the hide also runs its end callback, which sets GONE. The visibility check
        // below must therefore come after the cancel.
        hideAnimator.cancel();
        DebugLog.Logger.debug("startShowView mRootView.getVisibility() =" + rootView.getVisibility());
        if (rootView.getVisibility() != View.VISIBLE) {
            DebugLog.Logger.debug("startShowView SDKTestConfig.sFriendmenuAnim =" + SDKTestConfig.friendMenuAnim);
            rootView.setVisibility(View.VISIBLE);
        }

        if (SDKTestConfig.friendMenu) {
            // This branch builds a new animator on every show, so each show slides from
            // -panelWidth. The else branch reuses the animator and does not restart it while it is
            // running.
            showAnimator = ObjectAnimator.ofFloat(panel, "translationX", -panelWidth, 0);
            showAnimator.setDuration(400);
            showAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    DebugLog.Logger.debug("show start");
                    logLayout();

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    DebugLog.Logger.debug("show end");
                    logLayout();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    DebugLog.Logger.debug("show cancel");
                    logLayout();

                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            showAnimator.start();
        } else {
            DebugLog.Logger.debug("startShowView mRootView.getVisibility() =" + rootView.getVisibility() + ",mAnimatorShow.isRunning()=" + showAnimator.isRunning());
            if (!showAnimator.isRunning()) {
                showAnimator.start();
            }
        }
    }

    private void startHide() {
        showAnimator.cancel();
        DebugLog.Logger.debug("startHideView mRootView.getVisibility() =" + rootView.getVisibility());
        // rootView is kept visible during the slide out. hideAnimator's end sets it GONE.
        if (rootView.getVisibility() != View.VISIBLE) {
            rootView.setVisibility(View.VISIBLE);
        }
        DebugLog.Logger.debug("startHideView mRootView.getVisibility() =" + rootView.getVisibility() + ",mAnimatorHide.isRunning()=" + hideAnimator.isRunning());
        if (!hideAnimator.isRunning()) {
            hideAnimator.start();
        }
    }

    private void attach() {
        // Order: re-add the view on top, register the touch hook that hides the keyboard, then
        // slide in.
        reAttachView();
        ZMGameSDK.defaultSDK().getLifecycle().register(lifecycleListener);
        startShow();
    }

    private void detach() {
        // The touch hook is dropped at once, while the view stays visible until the hide slide
        // ends.
        ZMGameSDK.defaultSDK().getLifecycle().unregister(lifecycleListener);
        startHide();
    }

    private void logLayout() {
        DebugLog.Logger.debug("mRootView.getX() =" + rootView.getX() + ",mRootView.getY() =" + rootView.getY() + ",mRootView.getWidth() ="
                + rootView.getWidth() + ",mRootView.getHeight()=" + rootView.getHeight());
    }

    public boolean isVisible() {
        return rootView.getVisibility() == View.VISIBLE;
    }

    public void close() {
        // isVisible() stays true during a hide slide. A repeated close reruns these steps, but
        // startHide does not restart a running hide.
        if (isVisible()) {
            detach();
            friendPanel.onClose();
            FloatMenuManager.getInstance().showLogoAndMenu();
            LobbyBlockList.clearBlocked();
        }
    }

    public FriendPanel getFriendPanel() {
        return friendPanel;
    }

    public void handleAccountChange() {
        onAccountChange();
    }

    @MainThread
    public void onAccountChange() {
        DebugLog.Logger.debug("FriendMenu onAccountChange");
        // Animators are cancelled first so their callbacks do not run during the account switch.
        cancelAnimators();
        tabs.release();
        friendPanel.onAccountChange();
        friendData.onResume();
    }

    public void addListener(FriendMenuListener l) {
        // Each listener is added once and the list keeps insertion order.
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    private void notifyShown() {
        for (FriendMenuListener l : listeners) {
            l.onShown();
        }
    }

    private void notifyHidden() {
        for (FriendMenuListener l : listeners) {
            l.onHidden();
        }
    }

    /**
     * Opens the panel only when there are unread messages, then clears the count. The return value
     * tells whether it opened.
     */
    public boolean openIfUnread() {
        boolean opened = false;
        if (unreadCount > 0) {
            unreadCount = 0;
            open();
            opened = true;
        }
        return opened;
    }

    @Override
    public void onDataChanged() {
        // The badge shows the user info unread count, while refreshUnread reads the message data
        // count.
        friendWidget.updateCount(SDKCore.getInstance().getDataSource().getUnreadCount());
        refreshUnread();
    }

    private void refreshUnread() {
        int msgCount = SDKCore.getInstance().getDataHelper().getDataSource().getUnreadCount();
        unreadCount = msgCount;
        // notifyShown fires only when the count changes to a nonzero value. notifyHidden fires on
        // every zero, including repeats. For example, 0→3 shows, 3→3 does nothing, 3→0 hides, and
        // 0→0 hides again.
        if (msgCount != lastState) {
            lastState = msgCount;
            if (lastState != 0) {
                notifyShown();
                return;
            }
        }
        if (lastState == 0) {
            notifyHidden();
        }
    }

    private class FriendMenuLifecycleListener implements ActivityLifecycle.LifecycleListener {
        @Override
        public void onResume2() {
        }

        @Override
        public void onPause2() {
        }

        @Override
        public void onReStart2() {
        }

        @Override
        public boolean onKeyDown2(int keyCode, KeyEvent event) {
            return false;
        }

        @Override
        public void onActivityResult2(int requestCode, int resultCode, Intent data) {
        }

        @Override
        public void onRequestPermissionsResult2(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        }

        @Override
        public boolean dispatchTouchEvent2(MotionEvent ev) {
            View focusView = ZMGameSDK.defaultSDK().getActivity().getCurrentFocus();
            hideKeyboard(focusView, ev);
            // Returns false so the touch still goes on to normal dispatch.
            return false;
        }
    }

    private void hideKeyboard(View v, MotionEvent ev) {
        // While registered, every ACTION_DOWN hides the soft keyboard from the focused view's
        // window when there is a focused view.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (v != null && isOutsideEditText(v, ev)) {
            }
            InputMethodManager imm = (InputMethodManager) rootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && v != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }

    private boolean isOutsideEditText(View v, MotionEvent ev) {
        boolean isOutside = false;
        if (v != null && v instanceof EditText) {
            int leftTop[] = {0, 0};
            //获取输入框当前的location位置
            v.getLocationOnScreen(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            float x = ev.getX();
            float y = ev.getY();
            if (x < left || x > right || y < top || y > bottom) {
                isOutside = true;
            }
        }
        return isOutside;
    }
}
