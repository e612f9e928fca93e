/*
 * A full-screen dialog that shows the text of one cached packet read from FileLogCache. The key is
 * stored by setBlockKey. If the view already exists, the text is loaded there at once; otherwise
 * onViewCreated loads it once the view is built. Both paths go through readReport and show "read
 * error !" when it returns null, which covers any file that does not hold a packet.
 */
package com.zallarix.monitor.ui;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import com.zallarix.monitor.log.ResourceUtils;
import com.zallarix.monitor.report.ApmReportTask;
import com.zallarix.net.packet.BasePacket;
import com.zallarix.upload.cache.FileLogCache;

/**
 * Shows one cached report packet; the key may be set before or after the view exists.
 */
public class BlockDetailFragment extends DialogFragment {

    private TextView contentView;
    private String blockKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A full-screen light theme without a title bar, so a long report gets the whole screen.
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

        // With no key set yet nothing is loaded here, and a later setBlockKey fills the view.
        if (blockKey != null) {
            String data = readReport(blockKey);
            if (data != null)
                contentView.setText(data);
            else
                contentView.setText("read error !");
        }
    }

    /**
     * The cache holds the packets ArchiveUploader saved: a block report packet shows its report,
     * any other packet its JSON. Null when the file holds no packet.
     */
    private static String readReport(String path) {
        // The path is the cached file path that BlockListFragment passes in as the key.
        Object packet = FileLogCache.getInstance().readObjectFromPath(path);
        if (packet instanceof ApmReportTask) {
            return ((ApmReportTask) packet).report.toString();
        }
        return packet instanceof BasePacket ? ((BasePacket) packet).toJsonString() : null;
    }

    private View initViews(View view) {
        contentView = (TextView) view.findViewById(ResourceUtils.getIdResId(getActivity(), "block_tv"));
        return view;
    }

    public void setBlockKey(String key) {
        blockKey = key;
        // contentView is null until initViews has run, so only an existing view is filled now;
        // otherwise onViewCreated reads the stored blockKey.
        if (contentView != null) {
            String data = readReport(key);
            if (data != null)
                contentView.setText(data);
            else
                contentView.setText("read error !");
        }
    }


}
