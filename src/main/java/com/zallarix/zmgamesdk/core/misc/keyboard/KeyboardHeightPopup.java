/*
 * Measures the soft keyboard with a zero-width, full-height popup whose window resizes when the
 * input method opens. The constructor inflates the layout and hooks a global-layout listener.
 * show() has to run once the activity's content view is attached. After that, each layout pass of
 * the popup calls measureKeyboard, which subtracts the visible frame's bottom from the display
 * height and hands the result to the listener. release() drops the listener and dismisses the
 * popup.
 */
package com.zallarix.zmgamesdk.core.misc.keyboard;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.zallarix.zmgamesdk.R;

public class KeyboardHeightPopup extends PopupWindow {

    private View popupView;
    private View anchorView;
    private Activity activity;
    private int portraitHeight;
    private int landscapeHeight;
    private KeyboardHeightListener listener;

    public KeyboardHeightPopup(Activity activity) {
        super(activity);
        this.activity = activity;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupView = inflater.inflate(R.layout.popupwindow, null, false);
        setContentView(popupView);

        // ADJUST_RESIZE together with INPUT_METHOD_NEEDED makes the popup's window shrink when the
        // keyboard appears, which moves the visible-frame bottom that measureKeyboard reads.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

        // The content view is used as the anchor because its window token shows whether the
        // activity window is attached.
        anchorView = activity.findViewById(android.R.id.content);
        // Zero width keeps the popup from covering anything, while full height lets its frame span
        // the screen.
        setWidth(0);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);

        popupView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (popupView != null) {
                    measureKeyboard();
                }
            }
        });
    }

    public void show(){
        // A null window token means the anchor is not attached yet and the popup cannot be shown;
        // isShowing prevents showing it twice.
        if (!isShowing() && anchorView.getWindowToken() != null){
            // Colour 0 gives the popup a fully transparent background.
            setBackgroundDrawable(new ColorDrawable(0));
            showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    public void release(){
        listener = null;
        dismiss();
    }

    public void setListener(KeyboardHeightListener listener) {
        this.listener = listener;
    }

    private int getOrientation(){
        return activity.getResources().getConfiguration().orientation;
    }

    private void measureKeyboard(){
        Point screenSize = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(screenSize);

        Rect rect = new Rect();
        popupView.getWindowVisibleDisplayFrame(rect);

        int orientation = getOrientation();
        // For example, a 1920-pixel-tall display with the visible frame ending at 1100 gives 820;
        // with no keyboard the frame reaches 1920, giving 0.
        int keyboardHeight = screenSize.y - rect.bottom;
        // A zero height is reported without changing the stored per-orientation heights, so they
        // keep the last nonzero value.
        if (keyboardHeight == 0){
            notifyListener(0, orientation);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT){
            portraitHeight = keyboardHeight;
            notifyListener(portraitHeight, orientation);
        } else {
            landscapeHeight = keyboardHeight;
            notifyListener(landscapeHeight, orientation);
        }
    }

    private void notifyListener(int keyboardHeight, int orientation){
        // Measurements taken with no listener set, or after release(), are dropped.
        if (listener != null){
            listener.onKeyboardHeightChanged(keyboardHeight, orientation);
        }
    }
}
