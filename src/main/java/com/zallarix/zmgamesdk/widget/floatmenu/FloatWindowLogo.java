/*
 * A draggable floating logo window that docks at the left or right edge. TouchListener reports
 * drags, which move it within bounds, and releases, which snap it to the nearer edge. Docking via
 * updateLayoutPosition shifts the window past the edge by the menu width less the indicator width
 * plus margins, and shows a mask. Opening the menu schedules a 3-second return to that docked
 * state; outside touches collapse it at once, and closing the menu hides the logo and hands over
 * to FloatMenuManager.showBuyMenu. Registered as an Action, execute() keeps a right-docked logo on
 * the right edge when the screen width changes.
 */
package com.zallarix.zmgamesdk.widget.floatmenu;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.core.misc.Action;
import com.zallarix.zmgamesdk.core.misc.MessageHandler;
import com.zallarix.zmgamesdk.core.misc.DebugLog;
import com.zallarix.zmgamesdk.core.misc.log.InfoLog;
import com.zallarix.zmgamesdk.core.misc.log.StackLogger;

public class FloatWindowLogo implements Action, TouchListener.TouchCallback, FloatMenuLayout.MenuCallback,
        FloatWindowMenu.OutsideTouchListener {

    /**
     * Cleared on the first layout with a nonzero width, so docking happens exactly once after the
     * window is measured.
     */
    private boolean firstLayout = true;//首次加载
    /**
     * Last successfully read display size. It is kept when getSize throws and is 0 before any
     * successful read.
     */
    private int cachedScreenWidth = 0;

    private int cachedScreenHeight = 0;
    private WindowManager windowManager;// 用于更新 Logo 的位置
    private WindowManager.LayoutParams layoutParams;

    private View logoView;// Logo view.
    private View maskView;// Logo 上的遮罩
    private FloatMenuLayout menuPanel;
    private FloatWindowMenu menuWindow;
    /**
     * Holds the pending auto-collapse from onMenuOpened. Every hide, refresh and destroy path
     * clears it.
     */
    private MessageHandler hideTimer;

    public FloatWindowLogo(@NonNull Activity activity) {
        initViews(activity);
        layoutParams = new WindowManager.LayoutParams();
        windowManager = activity.getWindowManager();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // 设置图片格式，效果为背景透明
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.alpha = 1.0f; // 透明度
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;// 调整悬浮窗口至左侧垂直居中
        layoutParams.x = 0;
        layoutParams.y = 0;
        // The window is added before its width is known; the global layout listener docks it once
        // it has been measured.
        windowManager.addView(logoView, layoutParams);
        logoView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener stays registered but acts only once; later layouts are
                        // ignored. It places the logo and leaves it shown or hidden as it was.
                        if (firstLayout && logoView.getWidth() > 0) {
                            firstLayout = false;
                            int visibility = logoView.getVisibility();
                            updateLayoutPosition();
                            setLogoVisibility(visibility);
                        }
                    }
                });

        TouchListener touchListener = new TouchListener(this);
        logoView.setOnTouchListener(touchListener);

        menuPanel.setMenuCallback(this);
        // Registration makes the activity manager call execute().
        ZMGameSDK.defaultSDK().getActMgr().register(this);

    }

    private void initViews(@NonNull Activity activity) {
        logoView = activity.getLayoutInflater().inflate(R.layout.sdk_float_menu_logo, null);
        maskView = logoView.findViewById(R.id.rl_logo_mask);
        menuPanel = new FloatMenuLayout(activity, logoView);
        hideTimer = new MessageHandler();
    }

    public void setFloatMenu(FloatWindowMenu menu) {
        menuWindow = menu;
        // The menu must be set before refreshLogo runs, because refreshLogo hides it unchecked.
        menuPanel.bindMenu();
    }

    public void setLogoVisibility(int showButton) {
        StackLogger.logStackTrace("showLogo button?? " + showButton);
        logoView.setVisibility(showButton);
    }

    public void hideLogo() {
        // Cancels any pending collapse and docks the logo, then hides it. updateLayoutPosition
        // makes the logo visible, so GONE has to come last.
        hideTimer.removeCallbacks();
        refreshLogo();
        setLogoVisibility(View.GONE);
    }

    /**
     * 按偏移量移动Logo
     */
    private void updateViewPosition(int xOffSet, int yOffSet) {

        // A rejected offset drops the whole move, not just the axis that is out of range.
        if (!canMove(xOffSet, yOffSet)) {
            InfoLog.log("float updateViewPosition !checkRange(xOffSet, yOffSet)");
        } else {
            layoutParams.x += xOffSet;
            layoutParams.y += yOffSet;
            InfoLog.log("float mWmParams.x " + layoutParams.x + ",mWmParams.y" + layoutParams.y);
            windowManager.updateViewLayout(logoView, layoutParams); // 在当前的位置做出相应的偏移量
        }
    }

    /**
     * 判断偏移后的位置是否仍在可移动范围内
     */
    private boolean canMove(int xOffSet, int yOffSet) {

        int newX = layoutParams.x + xOffSet;
        int newY = layoutParams.y + yOffSet;

        // Only the right bound is checked for x. y is relative to the vertical centre from the
        // gravity.
        boolean xOk = (newX <= getScreenWidth());

        // Example: a window height of 1080 and a logo height of 100 allow y from -490 to 490.
        int yMax = getWindowHeight() / 2 - logoView.getHeight() / 2;
        int yMin = -(getWindowHeight() / 2) + logoView.getHeight() / 2;
        boolean yOk = (newY >= yMin) && (newY <= yMax);
        return (xOk && yOk);
    }

    /**
     * 窗口的高度
     */
    private int getWindowHeight() {
        int screenHeight = getScreenHeight();
        int statBarHeight = getStatusBarHeightValue();
        InfoLog.log("getWindowHeight screenHeight =" + screenHeight + ",statBarHeight =" + statBarHeight);
        // getStatusBarHeight returns 0, so this equals the screen height.
        return screenHeight - statBarHeight;
    }

    private int getScreenWidth() {
        return readScreenWidth();
    }

    private int getStatusBarHeightValue() {
        return getStatusBarHeight();
    }

    private int readScreenWidth() {
        Point point = new Point();
        try {
            windowManager.getDefaultDisplay().getSize(point);

            cachedScreenWidth = point.x;
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.warn("WindowManager.getDefaultDisplay().getSize fail");

        }
        return cachedScreenWidth;
    }

    private int getScreenHeight() {
        Point point = new Point();
        try {
            windowManager.getDefaultDisplay().getSize(point);

            cachedScreenHeight = point.y;
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.warn("WindowManager.getDefaultDisplay().getSize fail");
        }
        return cachedScreenHeight;
    }

    public static int getStatusBarHeight() {
        return 0;
    }

    private boolean isOnLeft() {
        // Compares the logo's centre with the screen's centre. Example: width 1920, logo 100 at
        // x=900 gives centre 950, which is less than 960, so the logo counts as left.
        return (layoutParams.x + logoView.getWidth() / 2) < (readScreenWidth() / 2);
    }

    /**
     * 更新菜单位置
     */
    public void refreshLogo() {
        menuWindow.hide();
        updateLayoutPosition();
        menuPanel.reset();
    }

    /**
     * 更新位置
     */
    private void updateLayoutPosition() {
        View menu = menuPanel.getMenuView();
        Resources res = logoView.getContext().getResources();
        int widthMarginSmall = res.getDimensionPixelOffset(R.dimen.zm_sdk_menu_padding_small);
        int widthMarginLarge = res.getDimensionPixelOffset(R.dimen.zm_sdk_menu_padding_middle);
        int widthMargin = widthMarginSmall + widthMarginLarge;
        if (isOnLeft()) {
            View leftIndicator = menuPanel.getLeftView();
            // Example: menu 400, indicator 60, margins 10+20=30 give x = -370, placing 370 px of
            // the window off the left edge.
            layoutParams.x = -(menu.getWidth() - leftIndicator.getWidth()) - widthMargin;
            windowManager.updateViewLayout(logoView, layoutParams);
        } else {
            View rightIndicator = menuPanel.getRightView();
            // Example: screen 1920, logo 500, menu 400, indicator 60, margin 30 give x = 1790.
            layoutParams.x = getScreenWidth() - logoView.getWidth() + menu.getWidth()
                    - rightIndicator.getWidth() + widthMargin;
            windowManager.updateViewLayout(logoView, layoutParams);
        }

        // Always ends visible with the mask shown. Callers that want the logo hidden must set GONE
        // afterwards.
        setLogoVisibility(View.VISIBLE);
        maskView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideMask() {
        maskView.setVisibility(View.GONE);
    }

    /**
     * 拖动过程中回调
     * @param xOffSet 位置差
     * @param yOffSet 位置差
     */
    @Override
    public void onDrag(int xOffSet, int yOffSet) {
        updateViewPosition(xOffSet, yOffSet);
    }

    /**
     * 拖动结束
     */
    @Override
    public void onRelease() {
        // Snaps to the nearer edge. updateViewPosition(0, 0) then applies the new x through the
        // range check.
        if (isOnLeft()) {
            layoutParams.x = 0;
        } else {
            layoutParams.x = readScreenWidth() - logoView.getWidth();
        }

        updateViewPosition(0, 0);
    }

    @Override
    public void onMenuClosed() {
        // Hides the logo and cancels any pending collapse, then lets the manager show either the
        // buy menu or the friend panel.
        hideTimer.removeCallbacks();
        setLogoVisibility(View.GONE);
        FloatMenuManager.getInstance().showBuyMenu();
        menuPanel.hideMenu();
    }

    @Override
    public void onMenuOpened() {
        hideTimer.removeCallbacks();
        // The collapse runs 3000 ms after the menu opens. An earlier pending one is removed first,
        // so only the latest opening counts.
        hideTimer.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLogo();
            }
        }, 3 * 1000);
    }

    @Override
    public boolean isMenuPanelShowing() {
        return FloatMenuManager.getInstance().isPanelShowing();
    }

    @Override
    public boolean isOnRightSide() {
        return !isOnLeft();
    }

    @Override
    public void execute() {
        {
            int[] loc = new int[2];
            logoView.getLocationOnScreen(loc);
            int newWidth = getScreenWidth();
            // The first positive width only seeds the baseline, so the first call never shifts the
            // logo.
            if (newWidth > 0 && lastScreenWidth <= 0) {
                lastScreenWidth = newWidth;
            }
            // 屏幕宽度变化时，靠右的Logo跟随右边缘移动
            if (lastScreenWidth != newWidth) {
                if (!isOnLeft()) {
                    // Example: a width change from 1920 to 2340 moves a right-docked logo from
                    // x=1790 to x=2210.
                    layoutParams.x = layoutParams.x + newWidth - lastScreenWidth;
                    windowManager.updateViewLayout(logoView, layoutParams);
                }
                lastScreenWidth = newWidth;
            }
        }
    }

    public void destroyLogo() {
        InfoLog.log("float FloatWindowLogo onDestroy");
        if (hideTimer != null) {
            hideTimer.removeCallbacks();
        }
        if (logoView != null) {
            windowManager.removeViewImmediate(logoView);
        }
    }

    /**
     * Width seen by the last execute(). It stays 0 until the first positive reading.
     */
    private int lastScreenWidth = 0;

    @Override
    public void onOutsideTouch() {
        // Cancels any pending collapse and re-docks the logo right away.
        hideTimer.removeCallbacks();
        refreshLogo();
    }

    public void hideLogoNow() {

        // Cancels any pending collapse first, so a later refreshLogo does not make the logo
        // visible again.
        if (hideTimer != null) hideTimer.removeCallbacks();

        setLogoVisibility(View.GONE);
    }

    public void dismissLogo() {

        if (hideTimer != null) hideTimer.removeCallbacks();

        setLogoVisibility(View.GONE);
    }
}
