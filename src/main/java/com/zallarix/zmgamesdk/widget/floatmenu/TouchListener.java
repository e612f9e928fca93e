package com.zallarix.zmgamesdk.widget.floatmenu;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Tells a drag from a tap on the float logo. A move past the touch slop is a drag: each step goes
 * to onDrag as a pixel offset and the lift to onRelease, and the view sees no click. A tap is left
 * to the view, so its click listener runs.
 */
public class TouchListener implements View.OnTouchListener {

    public interface TouchCallback {
        void onDrag(int xOffset, int yOffset);

        void onRelease();
    }

    private final TouchCallback callback;
    private float lastX;
    private float lastY;
    private boolean dragging = false;

    public TouchListener(TouchCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                lastY = event.getRawY();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE: {
                int dx = (int) (event.getRawX() - lastX);
                int dy = (int) (event.getRawY() - lastY);
                if (!dragging) {
                    int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                    if (Math.abs(dx) < slop && Math.abs(dy) < slop) {
                        return false;
                    }
                    dragging = true;
                    v.setPressed(false);
                }
                lastX += dx;
                lastY += dy;
                callback.onDrag(dx, dy);
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    callback.onRelease();
                    return true;
                }
                return false;
            default:
                return dragging;
        }
    }
}
