/*
 * Shows a small popup just above a given layout, aligned with the left edge of an anchor view. The
 * layout's natural height is measured once and cached in a static field, so each later instance
 * skips the measurement. show builds an instance and positions the popup. The popup closes on a
 * tap on its content, on a menu or home key press, or through the PopupWindow's own dismissal.
 * Every close path ends in dismissPopup, which clears the window reference.
 */
package com.zallarix.zmgamesdk.archive.ui4;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.core.misc.LifecycleInitializer;

public class ArchiveSyncPopup {

    private Context context;
    private View contentView;
    private PopupWindow popupWindow;
    /**
     * Cached height in pixels, -1 until the first instance measures the layout.
     */
    private static int popupHeight = -1;

    public ArchiveSyncPopup() {
        context = null;
        contentView = null;
        popupWindow = null;
        context = ZMGameSDK.defaultSDK().getActivity();

        // The view is inflated with no parent, so it carries no layout params until they are set
        // below for measuring.
        contentView = View.inflate(context, R.layout.audo_sync_desc_menu, null);
        if(popupHeight <= 0){
            // 程序中第一次使用此对象，需要获得布局文件的高度，以后就不用再获得了
            contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Measuring with UNSPECIFIED on both axes gives the layout's natural size. If that
            // height were 0, the condition above would stay true and every instance would measure
            // again.
            contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            popupHeight = contentView.getMeasuredHeight();
        }

        // Returns false, so the key event continues to other handlers after the popup closes.
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_HOME)&& event.getAction() == KeyEvent.ACTION_DOWN) {
                    dismissPopup();
                }
                return false;
            }
        });

        contentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissPopup();
            }
        });
    }

    /**
     * 显示菜单
     * @param attachView attachView 依赖的视图
     */
    public static ArchiveSyncPopup show( View attachView,View layout) {
        Activity activity = ZMGameSDK.defaultSDK().getActivity();
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        ArchiveSyncPopup ft = new ArchiveSyncPopup();
        ft.showPopup(attachView,layout);

        return ft;
    }
    /**
     * 显示菜单
     * @param attachView attachView 依赖的视图
     */
    private void showPopup(View attachView,View layout) {
        // The popup is focusable and touchable outside its bounds, so a touch outside closes it
        // and that close reaches dismissPopup through the listener below.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                dismissPopup();
            }
        });
        popupWindow.setFocusable(true);

        int[] location = new int[2];           //开道的layout位置
        attachView.getLocationOnScreen(location);
        int[] locatin = new int[2];           //开道的layout位置
        layout.getLocationOnScreen(locatin);

        // x is the anchor's left edge on screen; y places the popup's bottom just above the
        // layout's top. With the layout top at 800, popupHeight 120 and dp2px returning 6, y = 800
        // - 120 - 6 = 674.
        popupWindow.showAtLocation(attachView,Gravity.LEFT | Gravity.TOP,location[0],locatin[1]-popupHeight - LifecycleInitializer.dp2px(3.0F,context));

    }

    /**
     * 关闭弹窗
     */
    private void dismissPopup() {
        if (popupWindow != null) {

            popupWindow.dismiss();
            popupWindow = null;
        }
    }
}
