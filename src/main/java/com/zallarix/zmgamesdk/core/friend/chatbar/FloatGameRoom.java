/*
 * Non-focusable floating window at the top right of the SDK activity that shows recent room chat
 * through ChatMessageView and then fades away. When a room message arrives and no tracked activity
 * is active, it becomes fully visible and arms a 30-second timer that starts a one-second fade.
 * The end of the fade calls resetRoom, which leaves the window transparent, detaches the adapter
 * from emotion frames and hides the chat bar. It registers with the activity tracker and resets
 * whenever the unread count is above zero. destroy removes the window and the tracker
 * registration.
 */
package com.zallarix.zmgamesdk.core.friend.chatbar;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.activity.ActivityTracker;
import com.zallarix.zmgamesdk.core.misc.MessageHandler;
import com.zallarix.zmgamesdk.core.misc.log.DebugStackLogger;

public class FloatGameRoom implements ActivityTracker.MessageCountListener {
    private WindowManager.LayoutParams layoutParams;

    private WindowManager windowManager;

    private View rootView;

    private ChatMessageView roomController;

    private ObjectAnimator fadeInAnimator;

    private ObjectAnimator fadeOutAnimator;

    public FloatGameRoom() {
        layoutParams = new WindowManager.LayoutParams();
        windowManager = ZMGameSDK.defaultSDK().getActivity().getWindowManager();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // Not focusable, so key input stays with the activity, where the chat bar lives. Not
        // touch-modal, so touches outside pass to what is behind. Watch-outside-touch delivers the
        // ACTION_OUTSIDE events that ChatMessageView uses.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.alpha = 1.0f;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = (int) ZMGameSDK.defaultSDK().getActivity().getResources().getDimension(R.dimen.sdk_float_chat_height);
        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        layoutParams.x = 0;
        layoutParams.y = 0;
        rootView = ZMGameSDK.defaultSDK().getActivity().getLayoutInflater().inflate(R.layout.sdk_float_game_room, null);
        windowManager.addView(rootView, layoutParams);
        // Built after the window is added, since ChatMessageView looks up the list inside
        // rootView.
        roomController = new ChatMessageView(rootView, this);
        delayHandler = new MessageHandler();
        ZMGameSDK.defaultSDK().getActMgr().register(this);
        createAnimators();
        // Must run after roomController exists, because resetRoom uses it. The window starts
        // transparent.
        resetRoom();
    }


    private MessageHandler delayHandler;

    private void createAnimators() {
        this.fadeOutAnimator = ObjectAnimator.ofFloat(rootView, "alpha", 1.0f, 0.0f);
        this.fadeOutAnimator.setDuration(1000);
        fadeOutAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                DebugStackLogger.info("onAnimationStart");
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                DebugStackLogger.info("onAnimationEnd");
                // Android also calls onAnimationEnd after a cancel, so cancelling a running fade
                // resets the room as well.
                resetRoom();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                DebugStackLogger.info("onAnimationCancel");

            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                DebugStackLogger.info("onAnimationRepeat");

            }
        });
        this.fadeInAnimator = ObjectAnimator.ofFloat(rootView, "alpha", 0.0f, 1.0f);
        this.fadeInAnimator.setDuration(500);
        fadeInAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                DebugStackLogger.info("onAnimationStart");
                // Visibility is set when the fade-in starts, because a gone or invisible view
                // would not show the alpha change.
                rootView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                DebugStackLogger.info("onAnimationEnd");
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                DebugStackLogger.info("onAnimationCancel");

            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                DebugStackLogger.info("onAnimationRepeat");

            }
        });
    }

    public void resetRoom() {
        // Alpha drops to 0 but visibility is unchanged, so isVisibleNow reports false and later
        // fades are skipped.
        SDKCore.getInstance().getEmotionManager().removeListener(roomController.getAdapter());
        rootView.setAlpha(0.0F);
        roomController.hideChatBar();
    }

    private boolean isVisibleNow() {
        return rootView.getVisibility() == View.VISIBLE && rootView.getAlpha() > 0.0F;
    }

    private void fadeOutIfVisible() {
        // A fade already in progress is not restarted.
        if (isVisibleNow() && !fadeOutAnimator.isRunning()) {
            fadeOutAnimator.start();
        }
    }

    private void showImmediately() {
        rootView.setVisibility(View.VISIBLE);
        rootView.setAlpha(1.0F);
    }

    private void cancelScheduled() {
        delayHandler.removeCallbacks();
        fadeOutAnimator.cancel();
        fadeInAnimator.cancel();
    }

    public void onAllActivitiesStopped() {
        if (ZMGameSDK.defaultSDK().getActMgr().getActiveCount() <= 0) {
            // The adapter receives frame callbacks while the room is shown, so animated rows keep
            // redrawing.
            SDKCore.getInstance().getEmotionManager().addListener(roomController.getAdapter());
            cancelScheduled();
            showImmediately();
            // Each new message cancels the previous timer, so the room stays up for 30 seconds
            // after the last message.
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fadeOutIfVisible();
                }
            }, 30000);
        }
    }

    /**
     * Only re-arms the timer; it does not make the room visible.
     */
    public void scheduleFadeOut() {
        cancelScheduled();
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fadeOutIfVisible();
            }
        }, 30000);
    }

    public void restoreIfHasMessages() {
        // Shows the room without arming a timer, so it stays until something schedules the fade or
        // resets it.
        if (roomController.hasMessages()) {
            SDKCore.getInstance().getEmotionManager().addListener(roomController.getAdapter());
            cancelScheduled();
            rootView.setVisibility(View.VISIBLE);
            rootView.setAlpha(1.0F);
        }
    }

    public void pauseRoom() {
        roomController.release();
    }

    /**
     * The reply button: shows the chat bar when it is hidden; otherwise hides it and lets the room
     * fade, as a touch outside does.
     */
    public void toggle() {
        if (roomController.isChatBarShown()) {
            roomController.hideChatBar();
            scheduleFadeOut();
        } else {
            pauseRoom();
        }
    }

    public void onResume() {
        refresh();
    }

    /** The activity it was added to is destroyed: its window and activity listener go with it. */
    public void destroy() {
        ZMGameSDK.defaultSDK().getActMgr().unregister(this);
        windowManager.removeView(rootView);
    }

    /**
     * Cancels pending work, hides the room and bar, and stops keyboard detection.
     */
    private void refresh() {
        cancelScheduled();
        resetRoom();
        roomController.onHostPause();
    }

    @Override
    public void onUnreadChanged(int num) {
        // Any positive unread count resets the room; zero or negative counts leave it as is.
        if (num > 0) {
            resetRoom();
        }
    }

}
