/*
 * Hosts the SDK float menu layout in its own application-level window and slides it in and out
 * from the left edge. Whether the view is attached to the WindowManager is tracked by the root
 * view's visibility. attachView adds the view and marks it VISIBLE, detachView removes it and
 * marks it GONE, and both check that flag first so repeated calls never add or remove twice. Three
 * translationX animators drive the window: the show attaches when its animation starts, while the
 * normal and quick hides detach when theirs end. A nested "more" panel and its background slide
 * separately inside the same window, and touches outside the window are reported through
 * OutsideTouchListener.
 */
package com.zallarix.zmgamesdk.widget.floatmenu;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.core.misc.DebugLog;

public class FloatWindowMenu {
    /**
     * Overwritten in the constructor with the sum of two dimension resources; the more panel
     * slides this far left of zero to get fully out of view.
     */
    private int menuWidth = 600;

    /**
     * Called when the window receives a touch outside its bounds while it is shown and the friend
     * panel is not open.
     */
    public interface OutsideTouchListener {
        void onOutsideTouch();
    }

    private View rootView;


    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    private FloatMenu menuImpl;

    private ObjectAnimator hideAnimator;
    private ObjectAnimator quickHideAnimator;//快速消失
    private Animator showAnimator;
    private OutsideTouchListener outsideListener;
    private RelativeLayout moreMenuBg;
    private RelativeLayout moreMenu;
    /**
     * Resting translationX of the more panel when it is open; read with getDimension and truncated
     * to int.
     */
    private int shadowPadding;

    public FloatWindowMenu(@NonNull Activity activity, OutsideTouchListener listener) {

        outsideListener = listener;
        layoutParams = new WindowManager.LayoutParams();
        windowManager = activity.getWindowManager();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // Not focusable, so key input keeps going to the activity's window underneath.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;//接收窗口外部的 ACTION_OUTSIDE 事件

        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.alpha = 1.0f;
        // Width wraps the menu content and height fills the screen, so taps beside the menu fall
        // outside the window and arrive as ACTION_OUTSIDE.
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.x = 0;
        layoutParams.y = 0;
        Resources resources = activity.getResources();
        menuWidth = resources.getDimensionPixelSize(R.dimen.sdk_more_window_width) + resources.getDimensionPixelSize(R.dimen.zm_sdk_float_menu_approximate_width);
        shadowPadding = (int) resources.getDimension(R.dimen.sdk_float_menu_shadow_padding_ne);
        LayoutInflater inflater = activity.getLayoutInflater();
        rootView = inflater.inflate(R.layout.sdk_float_menu, null);
        moreMenuBg = (RelativeLayout) rootView.findViewById(R.id.rl_show_more_meub_bg);
        moreMenu = (RelativeLayout) rootView.findViewById(R.id.rl_more_menu);
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                DebugLog.DebugStackLogger.info("float event.getAction()=" + event.getAction());
                // While the friend panel is open, every touch on this window is consumed and no
                // outside callback fires.
                if (FloatMenuManager.getInstance().isPanelShowing()) {
                    DebugLog.Logger.debug("FloatWindowMenu FloatMenuSDK.defaultSdk().isFriendMenuVisiable()");
                    return true;
                } else {
                    if (rootView.getVisibility() == View.VISIBLE && outsideListener != null) {
                        switch (event.getAction()) {
                            // ACTION_OUTSIDE is delivered only because of
                            // FLAG_WATCH_OUTSIDE_TOUCH; returning false leaves the event
                            // unconsumed.
                            case MotionEvent.ACTION_OUTSIDE:
                                DebugLog.DebugStackLogger.info("FloatWindowMenu MotionEvent.ACTION_OUTSIDE");
                                outsideListener.onOutsideTouch();
                                return false;
                            default:
                                break;
                        }
                    }
                }
                return false;
            }
        });

        menuImpl = new FloatMenu(activity, rootView, this);

        // The view is added here and then run straight through hide(), so a new menu starts by
        // sliding to -500 and being detached when that animation ends, unless the inflated root is
        // already GONE.
        windowManager.addView(rootView, layoutParams);
        // initAnimators must run before hide(), which calls showAnimator.cancel() and
        // hideAnimator.start() without null checks.
        initAnimators();
        hide();
    }


    private void initAnimators() {

        // Slides from -500 px to 0 over 200 ms; the view is attached at animation start so it is
        // in the window for the whole slide.
        showAnimator = ObjectAnimator.ofFloat(rootView, "translationX", -500, 0);
        showAnimator.setDuration(200);
        showAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                DebugLog.Logger.debug("mRootView visible");
                attachView();

            }

            @Override
            public void onAnimationEnd(Animator animation) {


            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        hideAnimator = ObjectAnimator.ofFloat(rootView, "translationX", 0, -500);
        hideAnimator.setDuration(200);
        hideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                DebugLog.Logger.debug("mRootView gone");
                detachView();

            }

            // A cancelled hide still detaches, so cancelling it from show() or cancelAnimators()
            // removes the window just as finishing would.
            @Override
            public void onAnimationCancel(Animator animation) {
                DebugLog.Logger.debug("mRootView cancle gone");
                detachView();

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });


        // Same path as hideAnimator but 50 ms long; only reaching the end detaches, and cancelling
        // it leaves the view attached.
        quickHideAnimator = ObjectAnimator.ofFloat(rootView, "translationX", 0, -500);
        quickHideAnimator.setDuration(50);
        quickHideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                detachView();
                DebugLog.StackLogger.info("rootview x = " + rootView.getX());

            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * Acts only when no show is running and the view is not VISIBLE, that is, detached. A call
     * while a hide is still sliding finds the view VISIBLE and does nothing.
     */
    public void show() {
        if (showAnimator == null || !showAnimator.isRunning()) {
            if (rootView.getVisibility() != View.VISIBLE) {
                DebugLog.DebugStackLogger.logStackTrace("FloatWindowMenu show");
                hideAnimator.cancel();
                DebugLog.Logger.debug("before show mRootView gone");
                showAnimator.start();
            }
        }
    }

    public void hide() {
        DebugLog.DebugStackLogger.logStackTrace("FloatWindowMenu hide");
        // Acts only when no hide is running and the view is not GONE; the more panel and its
        // background are set GONE at once rather than animated.
        if (hideAnimator == null || !hideAnimator.isRunning()) {
            if (rootView.getVisibility() != View.GONE) {

                showAnimator.cancel();
                hideAnimator.start();
                moreMenuBg.setVisibility(View.GONE);
                moreMenu.setVisibility(View.GONE);
            }
        }
    }

    public void setBuyVisible(boolean isVisiable) {
        DebugLog.DebugStackLogger.info("float FloatWindowMenu setBuyVisiable isVisiable =" + isVisiable);
        if (menuImpl != null) {
            DebugLog.DebugStackLogger.info("float FloatWindowMenu mFloatMenuImpl != null setBuyVisiable isVisiable =" + isVisiable);
            menuImpl.setBuyItemVisible(isVisiable);
        }
    }

    public void setRaffleVisible(boolean isVisiable) {
        if (menuImpl != null) {
            DebugLog.StackLogger.info("setRaffleVisiable isVisiable =" + isVisiable);
            menuImpl.setRaffleItemVisible(isVisiable);
        }
    }

    public void updateRtvAndSettingItems() {
        menuImpl.updateRtvAndSettingItems();
    }

    /**
     * Removes the window at once; unlike hideImmediately it leaves running animators alone.
     */
    public void dismiss() {
        detachView();
    }

    /**
     * Decides by the panel's current visibility. hideMoreMenu sets GONE only at the end of its 500
     * ms slide, so a toggle during that slide starts another hide.
     */
    public void toggleMoreMenu() {
        if (moreMenu.getVisibility() == View.VISIBLE) {
            hideMoreMenu();
        } else {
            showMoreMenu();
        }
    }

    public void hideMoreMenu() {
        moreMenuBg.setVisibility(View.GONE);
        // Slides from the open position shadowPadding to -menuWidth. The background disappears
        // immediately, while the panel becomes GONE only when the slide ends.
        ObjectAnimator animator = ObjectAnimator.ofFloat(moreMenu, "translationX", shadowPadding, -menuWidth);
        animator.setDuration(500);
        animator.start();
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                moreMenu.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private void showMoreMenu() {

        // Made VISIBLE before the slide so the panel can be seen moving from -menuWidth to
        // shadowPadding.
        moreMenu.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(moreMenu, "translationX", -menuWidth, shadowPadding);
        animator.setDuration(500);
        animator.start();
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The background appears only if the panel is still VISIBLE when the slide ends,
                // since hide() or onFriendOpen may have set it GONE during the slide.
                if (moreMenu.getVisibility() == View.VISIBLE) {
                    moreMenuBg.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }



    /**
     * If hideAnimator is running, cancelling it here also detaches the view through its cancel
     * listener.
     */
    private void cancelAnimators() {
        if (hideAnimator != null) {
            hideAnimator.cancel();
        }
        if (showAnimator != null) {
            showAnimator.cancel();
        }
        if (quickHideAnimator != null) {
            quickHideAnimator.cancel();
        }
    }

    /**
     * Uses the 50 ms quick hide and drops the more panel and its background without animation.
     */
    public void onFriendOpen() {
        DebugLog.Logger.debug(" handleFriendOpen mRootView gone");
        quickHideAnimator.start();
        moreMenu.setVisibility(View.GONE);
        moreMenuBg.setVisibility(View.GONE);
    }

    public void showImmediately() {
        // Cancelling comes first because a running hide detaches in its cancel callback; doing
        // that after attachView would remove the view that was just shown.
        cancelAnimators();
        // Resets translation, since a cancelled or finished hide can leave it anywhere down to
        // -500.
        rootView.setTranslationX(0);
        attachView();
    }

    public void hideImmediately() {
        cancelAnimators();
        detachView();
    }

    /**
     * Only attachView sets VISIBLE, right after adding the view, so this reports whether the
     * window is attached.
     */
    public boolean isShowing() {
        return rootView.getVisibility() == View.VISIBLE;
    }

    public void setRealNameVisible(boolean visible) {
        menuImpl.setRealNameVisible(visible);
    }

    private void attachView() {
        if (rootView.getVisibility() != View.VISIBLE) {
            // The visibility check keeps the same view from being added a second time while it is
            // already attached.
            windowManager.addView(rootView, layoutParams);
            rootView.setVisibility(View.VISIBLE);
        }
    }

    private void detachView() {
        if (rootView.getVisibility() != View.GONE) {
            // removeViewImmediate removes the view synchronously, so it is already out of the
            // window when its visibility becomes GONE.
            windowManager.removeViewImmediate(rootView);
            rootView.setVisibility(View.GONE);
        }

    }
}
