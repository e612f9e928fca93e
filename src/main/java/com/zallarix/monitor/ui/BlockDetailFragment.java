package com.zallarix.monitor.ui;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import com.zallarix.monitor.data.BlockReport;
import com.zallarix.monitor.log.ResourceUtils;
import com.zallarix.upload.cache.FileLogCache;

/**
 * Shows one cached block report; the key may be set before or after the view exists.
 */
public class BlockDetailFragment extends DialogFragment {

    private TextView contentView;
    private String blockKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen light theme with no title bar.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getLayoutResId(getActivity(), "apm_sdk_block_detail"), container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return initViews(view);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Handles a key set before the view was created; with a null key the text is left as laid
        // out.
        if (blockKey != null) {
            BlockReport data = (BlockReport) FileLogCache.getInstance().readObjectFromPath(blockKey);
            // A null result from the cache shows "read error !" instead of the report.
            if (data != null)
                contentView.setText(data.toString());
            else
                contentView.setText("read error !");
        }
    }

    private View initViews(View view) {
        contentView = (TextView) view.findViewById(ResourceUtils.getIdResId(getActivity(), "block_tv"));
        return view;
    }

    public void setBlockKey(String key) {
        blockKey = key;
        // Before the view exists contentView is null, so only the key is stored and onViewCreated
        // reads it later.
        if (contentView != null) {
            BlockReport data = (BlockReport) FileLogCache.getInstance().readObjectFromPath(key);
            if (data != null)
                contentView.setText(data.toString());
            else
                contentView.setText("read error !");
        }
    }


}
