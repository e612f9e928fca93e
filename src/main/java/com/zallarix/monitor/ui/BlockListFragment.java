/*
 * A dialog that lists the paths of files cached in FileLogCache and opens the detail view for the
 * one tapped. onCreateView inflates the layout and finds the ListView. onViewCreated then copies
 * the cached paths into an array, shows them through an ArrayAdapter and passes the chosen path to
 * PerfMonitor.showBlockDetail.
 */
package com.zallarix.monitor.ui;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import com.zallarix.monitor.core.MonitorCore;
import com.zallarix.monitor.log.ResourceUtils;
import com.zallarix.upload.cache.FileLogCache;

public class BlockListFragment extends DialogFragment {

    private ListView listView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getLayoutResId(getActivity(), "apm_sdk_block_list"), container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return initViews(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The paths are copied once when the view is created, so files cached later appear only
        // when the dialog is built again. The click handler indexes this same array, which keeps
        // each position matched to the row shown.
        final String[] items = FileLogCache.getInstance().listCachedFilePaths().toArray(new String[0]);

        int layoutId = ResourceUtils.getLayoutResId(getActivity(), "apm_sdk_block_list_item");
        int textViewId = ResourceUtils.getIdResId(getActivity(), "block_name_tv");
        // Each row inflates the named item layout, and the path string is placed into the named
        // text view inside it.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(MonitorCore.getAppContext(), layoutId, textViewId, items);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The full path is passed on so the detail view can read the packet from that
                // file.
                PerfMonitor.showBlockDetail(items[position]);
            }
        });

    }

    private View initViews(View view) {
        listView = (ListView) view.findViewById(ResourceUtils.getIdResId(getActivity(), "apm_block_lv"));
        return view;
    }


}
