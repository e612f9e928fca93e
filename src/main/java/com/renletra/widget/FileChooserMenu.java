/*
 * Reports at most one mode to the listener for each show(), through the answered flag: show clears
 * it, and the first choose sets it and calls the listener. A button answers first and then closes
 * the menu. Any other close goes through the dismiss listener, which answers 0 only if nothing has
 * answered yet.
 */
package com.renletra.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.zallarix.zmgamesdk.R;

/**
 * Where a web page's file input takes its file from: 1 the system picker, 2 the camera, 0 none
 * (cancelled, or the menu closed by a touch outside it).
 */
public class FileChooserMenu {
    private final PopupWindow popup;
    private final OnChooseListener listener;
    private String mimeType = "";
    /**
     * Starts true, so a close before the first show reports nothing.
     */
    private boolean answered = true;

    public FileChooserMenu(Activity activity, OnChooseListener listener, int layoutId) {
        this.listener = listener;
        View view = activity.getLayoutInflater().inflate(layoutId, null);
        popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setOutsideTouchable(true);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                choose(0);
            }
        });
        bind(view, R.id.tv_choose_album, 1);
        bind(view, R.id.tv_choose_camera, 2);
        bind(view, R.id.tv_choose_cancel, 0);
    }

    private void bind(View view, int id, final int mode) {
        view.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // choose must run before dismiss, because dismiss sets answered first; in the
                // other order the button's mode would be dropped.
                choose(mode);
                dismiss();
            }
        });
    }

    private void choose(int mode) {
        if (!answered) {
            answered = true;
            listener.onChoose(mode);
        }
    }

    public String getMimeType() {
        return mimeType;
    }

    public void show(String mimeType, View anchor) {
        this.mimeType = mimeType;
        answered = false;
        popup.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Closes the menu without answering.
     */
    public void dismiss() {
        // Set before closing, so the choose(0) run by the popup's dismiss listener finds the menu
        // answered and is skipped.
        answered = true;
        popup.dismiss();
    }

    public interface OnChooseListener {
        void onChoose(int mode);
    }
}
