/*
 * Draws one performance history as a line chart in a title-less dialog. While resumed, the dialog
 * is registered with PerfMonitor. Each performance or smoothness callback posts an invalidate to
 * the main looper, and onDraw reads the history chosen by chartType afresh from
 * PerfMonitor.getData(). setChartType works before or after the views exist.
 */
package com.zallarix.monitor.ui;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Line chart of one PerfMonitor history: 0 cpu (%), 1 memory (MB), 2 flow (KB), 3 sm (fps). It
 * redraws on every new sample while shown.
 */
public class ApmDetailLineChartFragment extends DialogFragment {
    private static final String[] TITLES = {"cpu (%)", "memory (MB)", "flow (KB)", "sm (fps)"};

    /**
     * Indexes TITLES and picks the history in history().
     */
    private int chartType = 0;
    private TextView titleView;
    private ChartView chartView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Both callbacks only post through redraw, so they may arrive on any thread.
     */
    private final PerfListener listener = new PerfListener() {
        @Override
        public void onPerformance(PerfData data) {
            redraw();
        }

        @Override
        public void onSmoothness(PerfData data) {
            redraw();
        }
    };

    public ApmDetailLineChartFragment() {
    }

    public void setChartType(int type) {
        chartType = type;
        // titleView is null until onCreateView, which then reads chartType itself.
        if (titleView != null) {
            titleView.setText(TITLES[chartType]);
            chartView.invalidate();
        }
    }

    private List<PerfSample> history() {
        PerfData data = PerfMonitor.getData();
        switch (chartType) {
            case 1:
                return data.memoryHistory;
            case 2:
                return data.trafficHistory;
            case 3:
                return data.smHistory;
            default:
                return data.cpuHistory;
        }
    }

    private void redraw() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (chartView != null) {
                    chartView.invalidate();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must come before the dialog's content is set, since requestFeature is refused
        // afterwards.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        Context context = getActivity();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        titleView = new TextView(context);
        titleView.setTextColor(Color.BLACK);
        titleView.setText(TITLES[chartType]);
        chartView = new ChartView(context);
        layout.addView(titleView);
        // The chart is a fixed 600 px tall and fills the width.
        layout.addView(chartView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 600));
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listening only while resumed means a paused dialog does no redraw work.
        PerfMonitor.addListener(listener);
    }

    @Override
    public void onPause() {
        super.onPause();
        PerfMonitor.removeListener(listener);
    }

    private class ChartView extends View {
        private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint axisPaint = new Paint();

        ChartView(Context context) {
            super(context);
            linePaint.setColor(Color.BLUE);
            linePaint.setStrokeWidth(3);
            axisPaint.setColor(Color.GRAY);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int w = getWidth();
            int h = getHeight();
            canvas.drawLine(0, h - 1, w, h - 1, axisPaint);
            canvas.drawLine(0, 0, 0, h, axisPaint);
            // The history grows on the sampling thread; take the points present now.
            List<PerfSample> source = history();
            List<PerfSample> points = new ArrayList<>();
            // The size is read once, so samples appended during drawing are left for the next
            // frame.
            for (int i = 0, n = source.size(); i < n; i++) {
                points.add(source.get(i));
            }
            // A line needs at least two points.
            if (points.size() < 2) {
                return;
            }
            long minX = points.get(0).seconds;
            // A span of at least 1 avoids dividing by zero when the first and last samples share a
            // second.
            long spanX = Math.max(1, points.get(points.size() - 1).seconds - minX);
            // maxY starts at 1 so an all-zero history still scales without dividing by zero.
            long maxY = 1;
            for (PerfSample p : points) {
                maxY = Math.max(maxY, p.value);
            }
            for (int i = 1; i < points.size(); i++) {
                PerfSample a = points.get(i - 1);
                PerfSample b = points.get(i);
                // x maps the time span onto the width and y is flipped so larger values sit
                // higher. With seconds 10..20 and w=500, second 15 gives x=250; value 50 of maxY
                // 100 at h=600 gives y=300.
                canvas.drawLine((a.seconds - minX) * w / (float) spanX, h - a.value * h / (float) maxY,
                        (b.seconds - minX) * w / (float) spanX, h - b.value * h / (float) maxY, linePaint);
            }
        }
    }
}
