package com.zallarix.zmgamesdk.widget.floatmenu;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.core.misc.DebugLog;

/**
 * The float logo's own states. Tucked, the logo sits mostly off the screen edge and only its edge
 * strip (the left view on the left side, the right view on the right) shows. A tap slides it fully
 * onto the screen (opened: mask off, and the logo tucks back by itself after a while); a tap on the
 * opened logo closes it and hands over to the float menu. Taps do nothing until bindMenu() and
 * while the friend panel is showing.
 */
public class FloatMenuLayout {

    public interface MenuCallback {
        void hideMask();

        void onMenuClosed();

        void onMenuOpened();

        boolean isMenuPanelShowing();

        boolean isOnRightSide();
    }

    private final WindowManager windowManager;
    private final View logoView;
    private final View menuView;
    private final View leftView;
    private final View rightView;
    private MenuCallback callback;
    private boolean menuBound = false;
    private boolean opened = false;

    public FloatMenuLayout(Activity activity, View logoView) {
        this.windowManager = activity.getWindowManager();
        this.logoView = logoView;
        menuView = logoView.findViewById(R.id.iv_float_logo);
        leftView = logoView.findViewById(R.id.v_float_logo_left);
        rightView = logoView.findViewById(R.id.v_float_logo_right);
        logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLogoClick();
            }
        });
    }

    public void setMenuCallback(MenuCallback callback) {
        this.callback = callback;
    }

    /**
     * The float menu exists now, so taps may open it.
     */
    public void bindMenu() {
        menuBound = true;
    }

    /**
     * The logo has been tucked back to its edge.
     */
    public void reset() {
        opened = false;
    }

    /**
     * The logo closed and gave way to the float menu.
     */
    public void hideMenu() {
        opened = false;
    }

    public View getMenuView() {
        return menuView;
    }

    public View getLeftView() {
        return leftView;
    }

    public View getRightView() {
        return rightView;
    }

    private void onLogoClick() {
        if (!menuBound || callback == null || callback.isMenuPanelShowing()) {
            DebugLog.debug("FloatMenuLayout, click ignored, menuBound: " + menuBound);
            return;
        }
        if (opened) {
            callback.onMenuClosed();
            return;
        }
        opened = true;
        callback.hideMask();
        slideOntoScreen();
        callback.onMenuOpened();
    }

    private void slideOntoScreen() {
        ViewGroup.LayoutParams params = logoView.getLayoutParams();
        if (!(params instanceof WindowManager.LayoutParams) || logoView.getParent() == null) {
            return;
        }
        WindowManager.LayoutParams windowParams = (WindowManager.LayoutParams) params;
        if (callback.isOnRightSide()) {
            Point size = new Point();
            windowManager.getDefaultDisplay().getSize(size);
            windowParams.x = size.x - logoView.getWidth();
        } else {
            windowParams.x = 0;
        }
        windowManager.updateViewLayout(logoView, windowParams);
    }
}
