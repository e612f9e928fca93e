/*
 * Shows a draggable overlay in the current activity's window with live CPU, memory, network,
 * smoothness and lag-count readings. attach posts createView to the main thread. createView
 * inflates the layout, adds it to the window, binds its views and then registers a PerfListener
 * with PerfMonitor; startMonitoring must come after bindViews because the listener callbacks write
 * to the bound text views. Each callback posts its update to the main-thread handler and reads the
 * shared PerfData there. Dragging the content area moves the window once the finger passes 10
 * pixels, a touch that never moved opens the menu, and the expand button hides or shows the
 * content.
 */
package com.zallarix.monitor.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import com.zallarix.monitor.core.MonitorCore;
import com.zallarix.monitor.log.ResourceUtils;
import com.zallarix.monitor.log.ScreenUtils;
import com.zallarix.monitor.core.sensor.StackSampler;

public class DataFloatWindow {
    private Activity activity;
    private final int alignLeft = 0;

    public View floatView;
    private final int alignRight = 1;
    /**
     * Touch position inside the content view at ACTION_DOWN. It is subtracted from the raw
     * position, so the window's corner keeps the same offset from the finger while dragging.
     */
    private float downX, downY;
    private float rawX, rawY;
    /**
     * Raw position at ACTION_DOWN, which moveWindow compares against its 10-pixel threshold.
     */
    private float pressRawX, pressRawY;
    /**
     * Set once a drag passes the threshold. ACTION_UP opens the menu only when it is still false.
     */
    private boolean moved;
    private TextView cpuText;
    private TextView memText;
    private TextView netText;
    private TextView smText;
    private TextView lostText;

    private WindowManager windowManager = null;
    private WindowManager.LayoutParams layoutParams = null;
    private SMLightView expandBtn;
    private View contentLayout;
    private Context appContext = null;

    /**
     * Every view change goes through this handler because listener callbacks arrive on the
     * notifying thread, such as PerfMonitor's sampling thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public void attach(final Activity activity) {
        // The view is built on the application context, while the window manager comes from
        // MonitorCore's current activity, not from the activity passed here. Start may run on a
        // worker thread, so the window is built on the main thread, where its updates run.
        this.activity = activity;
        handler.post(new Runnable() {
            @Override
            public void run() {
                createView(activity.getApplicationContext());
            }
        });
    }

    public void createView(Context context) {
        this.appContext = context;
        // The layout and view ids are looked up by name at runtime through ResourceUtils.
        int layout = ResourceUtils.getLayoutResId(appContext, "apm_sdk_float_basedata");
        // The layout is inflated with no parent, so its window placement comes only from the
        // params built in addToWindow.
        floatView = LayoutInflater.from(context).inflate(layout, null);
        addToWindow();
        bindViews();
        startMonitoring();
    }


    private void bindViews() {
        cpuText = (TextView) floatView.findViewById(ResourceUtils.getIdResId(appContext, "tv_lost_10"));
        memText = (TextView) floatView.findViewById(ResourceUtils.getIdResId(appContext, "tv_lost_20"));
        smText = (TextView) floatView.findViewById(ResourceUtils.getIdResId(appContext, "tv_basedata_sm"));
        lostText = (TextView) floatView.findViewById(ResourceUtils.getIdResId(appContext, "tv_float_sm"));
        netText = (TextView) floatView.findViewById(ResourceUtils.getIdResId(appContext, "tv_floatview_net"));
        expandBtn = (SMLightView) floatView.findViewById(ResourceUtils.getIdResId(appContext, "expand_btn"));
        contentLayout = floatView.findViewById(ResourceUtils.getIdResId(appContext, "ll_all"));

        contentLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                rawX = event.getRawX();
                // In portrait, raw Y is reduced by the status bar height so y values given to the
                // window exclude the bar; in landscape, raw Y is used unchanged.
                if (1 == orientation()) {
                    rawY = event.getRawY() - ScreenUtils.getStatusBarHeight(appContext);
                } else {
                    rawY = event.getRawY();
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        pressRawX = rawX;
                        pressRawY = rawY;
                        downX = event.getX();
                        downY = event.getY();
                        moved = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        moveWindow();
                        break;
                    case MotionEvent.ACTION_UP:
                        moveWindow();
                        downX = downY = 0;
                        if (!moved) {
                            moved = false;
                            PerfMonitor.showMenu();
                        }
                        break;
                }
                // Returning true consumes the gesture, so MOVE and UP events keep arriving at this
                // listener.
                return true;
            }
        });
        expandBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contentLayout.getVisibility() == View.VISIBLE) {
                    contentLayout.setVisibility(View.GONE);
                } else {
                    contentLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        // The light starts in the good state before any smoothness sample arrives.
        expandBtn.setStateGood();
    }

    private void addToWindow() {
        // The overlay is added to the window of MonitorCore's current activity, so it lives only
        // in that activity's window.
        windowManager = MonitorCore.getCurrentActivity().getWindowManager();
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // FLAG_NOT_FOCUSABLE keeps key input with the activity beneath while the overlay still
        // receives touches on itself.
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // With top-left gravity, x and y are plain offsets from the corner, which moveWindow sets
        // directly.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.format = PixelFormat.RGBA_8888;
        // A failed add is only logged; createView still binds the views and starts monitoring.
        try {
            windowManager.addView(floatView, layoutParams);
        } catch (Exception e) {
            Log.d("DataFloatWindow", "window add view fail =" + e.getMessage());
        }
    }

    public void removeFromWindow() {
        try {
            // Exceptions from removal, for example when the view was never added, are printed and
            // swallowed.
            windowManager.removeView(floatView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startMonitoring() {
        PerfMonitor.addListener(new PerfListener() {
            @Override
            public void onPerformance(PerfData data) {
                super.onPerformance(data);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The values are read from PerfMonitor's shared PerfData when the posted
                        // task runs. That is the same object the notifier passed in as data.
                        cpuText.setText("cpu:" + PerfMonitor.getData().cpuPercent + "%");
                        // totalTraffic is in bytes, and formatFileSize turns it into a readable
                        // size with units.
                        netText.setText("Net:" + Formatter.formatFileSize(appContext, PerfMonitor.getData().totalTraffic));
                        memText.setText("内存:" + PerfMonitor.getData().memoryMb + "MB");
                    }
                });
            }

            @Override
            public void onSmoothness(PerfData data) {
                super.onSmoothness(data);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Smoothness is read fresh from StackSampler here, not taken from the
                        // clamped value that PerfMonitor stored in smHistory.
                        int sm = StackSampler.getInstance().getCurrentSm();
                        smText.setText("nowSM（实时fps)" + sm);
                        //设置灯的状态
                        if (sm >= 45) {
                            // The bands are 45 and up for good, 25 to 44 for normal, and below 25
                            // for bad, so 30 lights normal. The 25 cut matches the lag threshold
                            // in PerfMonitor's sampling task.
                            expandBtn.setStateGood();
                        } else if (25 <= sm && sm < 45) {
                            expandBtn.setStateNormal();
                        } else if (sm < 25) {
                            expandBtn.setStateBad();
                        }
                    }
                });
            }

            @Override
            public void onLostFrames(PerfData data) {
                super.onLostFrames(data);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // lostFrames starts at -1, so after the first completed lag period this
                        // text shows 0.
                        lostText.setText("低流畅值次数:" + PerfMonitor.getData().lostFrames);
                    }
                });
            }
        });
    }

    /**
     * The threshold is measured from the press point, not from the last event. For example, with a
     * press at raw (100,200) and down offset (20,15), a finger at (108,205) does not move the
     * window, while one at (115,205) places it at x=95, y=190.
     */
    private void moveWindow() {
        if (Math.abs(rawX - pressRawX) > 10 || Math.abs(rawY - pressRawY) > 10) {
            layoutParams.x = (int) (rawX - downX);
            layoutParams.y = (int) (rawY - downY);
            moved = true;
            windowManager.updateViewLayout(floatView, layoutParams);
        }
    }

    // 0 = landscape, 1 = portrait
    private int orientation() {
        // Equal width and height count as portrait.
        return ScreenUtils.getScreenWidth() > ScreenUtils.getScreenHeight()
                ? 0 : 1;
    }

}
