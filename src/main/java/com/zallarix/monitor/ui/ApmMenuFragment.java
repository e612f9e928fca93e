/*
 * A dialog menu that shows live CPU, memory, traffic and smoothness values and opens a detail view
 * when a row is tapped. onCreateView inflates the layout by resource name, and initViews binds the
 * row layouts and value views. onViewCreated then wires the clicks and registers a PerfListener
 * with PerfMonitor. onDestroy removes that listener and clears pending main-thread posts. Taps map
 * to a chart index from 0 to 3 or, for the block row, open the block list when FileLogCache holds
 * cached files.
 */
package com.zallarix.monitor.ui;

import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.zallarix.monitor.core.sensor.StackSampler;
import com.zallarix.monitor.log.ResourceUtils;
import com.zallarix.upload.cache.FileLogCache;

public class ApmMenuFragment extends DialogFragment implements View.OnClickListener {

    private RelativeLayout cpuLayout;
    private RelativeLayout memoryLayout;
    private RelativeLayout flowLayout;
    private RelativeLayout smLayout;
    private RelativeLayout blockLayout;

    private TextView cpuValueView;
    private TextView memoryValueView;
    private TextView flowValueView;
    private TextView smValueView;

    /**
     * Static, so every instance of this fragment shares one main-looper Handler, and the clearing
     * in onDestroy affects posts from all of them.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Kept so onDestroy can unregister the same object; it stays null until onViewCreated runs.
     */
    private PerfListener listener = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Layouts and ids are looked up by name through ResourceUtils, so these strings must match
        // the names of the packaged resources.
        View view = inflater.inflate(ResourceUtils.getLayoutResId(getActivity(), "apm_sdk_menu_fragment"), container, false);
        // requestFeature must be called before the window gets its content, which is why it runs
        // here and not after the view is shown.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return initViews(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The layout fields were filled by initViews during onCreateView, which runs before this
        // method, so they are not null here.
        cpuLayout.setOnClickListener(this);
        memoryLayout.setOnClickListener(this);
        flowLayout.setOnClickListener(this);
        smLayout.setOnClickListener(this);
        blockLayout.setOnClickListener(this);
        // The value column follows the samples; listeners run on the sampling thread, so the
        // views are set on the main thread.
        listener = new PerfListener() {
            @Override
            public void onPerformance(final PerfData data) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Values are shown as they arrive with their unit appended; for example,
                        // cpuPercent 12 shows as "12%" and trafficPerSec 3 as "3KB/s".
                        cpuValueView.setText(data.cpuPercent + "%");
                        memoryValueView.setText(data.memoryMb + "MB");
                        flowValueView.setText(data.trafficPerSec + "KB/s");
                    }
                });
            }

            @Override
            public void onSmoothness(final PerfData data) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The smoothness row ignores the passed data and reads the current value
                        // from the StackSampler singleton instead.
                        smValueView.setText(String.valueOf(StackSampler.getInstance().getCurrentSm()));
                    }
                });
            }
        };
        PerfMonitor.addListener(listener);
    }

    private View initViews(View view) {
        cpuLayout = (RelativeLayout) view.findViewById(ResourceUtils.getIdResId(getActivity(), "item_cpu"));
        cpuValueView = (TextView) view.findViewById(ResourceUtils.getIdResId(getActivity(), "item_cpu_value_tv"));

        memoryLayout = (RelativeLayout) view.findViewById(ResourceUtils.getIdResId(getActivity(), "item_memory"));
        memoryValueView = (TextView) view.findViewById(ResourceUtils.getIdResId(getActivity(), "item_mem_value_tv"));

        flowLayout = (RelativeLayout) view.findViewById(ResourceUtils.getIdResId(getActivity(), "item_flow"));
        flowValueView = (TextView) view.findViewById(ResourceUtils.getIdResId(getActivity(), "item_flow_value_tv"));

        smLayout = (RelativeLayout) view.findViewById(ResourceUtils.getIdResId(getActivity(), "item_sm"));
        smValueView = (TextView) view.findViewById(ResourceUtils.getIdResId(getActivity(), "item_sm_value_tv"));

        blockLayout = (RelativeLayout) view.findViewById(ResourceUtils.getIdResId(getActivity(), "item_block"));
        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        PerfMonitor.removeListener(listener);

        // A null token matches every callback and message, so no queued Runnable touches the value
        // views after the fragment is destroyed.
        mainHandler.removeCallbacksAndMessages(null);
        Log.e("AUTFragment", "handler--onDestroy");
    }


    @Override
    public void onClick(View view) {
        // Each id is resolved by name on every click and compared in turn, and the first match
        // wins.
        int viewId = view.getId();

        if (viewId == ResourceUtils.getIdResId(getActivity(), "item_cpu")) {
            // The index follows the tapped row: 0 for CPU, 1 for memory, 2 for traffic and 3 for
            // smoothness.
            PerfMonitor.showDetailChart(0);
        } else if (viewId == ResourceUtils.getIdResId(getActivity(), "item_memory")) {
            PerfMonitor.showDetailChart(1);
        } else if (viewId == ResourceUtils.getIdResId(getActivity(), "item_flow")) {
            PerfMonitor.showDetailChart(2);
        } else if (viewId == ResourceUtils.getIdResId(getActivity(), "item_sm")) {
            PerfMonitor.showDetailChart(3);
        } else if (viewId == ResourceUtils.getIdResId(getActivity(), "item_block")) {
            // The block list opens only when cached files exist; otherwise a short toast says
            // there is no block log.
            if (FileLogCache.getInstance().hasCachedFiles()) {
                PerfMonitor.showBlockList();
            } else {
                Toast.makeText(getActivity(), "no block log ", Toast.LENGTH_SHORT).show();
            }

        }
    }


}
