/*
 * Lists a model's network archives, newest first, and lets the user pick one to download. Tapping
 * a row only records its position in selectedIndex and refreshes the adapter, which was given this
 * page as its selection source. The confirm control builds an ArchiveLaunchRequest from the chosen
 * entry's key, the model's archive path and the entry's content length. It hands the request to
 * the SDK's switchTo and then closes the model; the close icon only closes.
 */
package com.zallarix.zmgamesdk.archive.ui;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.archivesync.detect.ArchiveDetector;
import com.zallarix.zmgamesdk.netarchive.download.model.ArchiveLaunchRequest;
import com.zallarix.zmgamesdk.netarchive.download.model.ArchiveListModel;
import com.zallarix.zmgamesdk.netarchive.download.adapter.ArchiveListAdapter;
import com.zallarix.zmgamesdk.account.view.BaseView;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.JsonBuilder;
import com.zallarix.zmgamesdk.core.misc.collect.ValueComparator;

import java.util.Date;

/**
 * 描述：网络归档列表界面
 */

public class ArchiveListPage extends BaseView implements ArchiveListAdapter.ArchiveSelectionSource {
    public static final int layout = R.layout.sdk_archive_list_layout;
    private ImageView closeIcon;
    private TextView hintText;
    private TextView confirmButton;
    private ListView listView;
    /**
     * -1 means nothing is selected yet; any other value is a row position.
     */
    private int selectedIndex = -1;
    /**
     * The list model, not a view host; both the close icon and confirm end the page by calling its
     * close().
     */
    private ArchiveListModel host;
    private ArchiveListAdapter adapter;

    public ArchiveListPage(ArchiveListModel host) {
        super(layout);
        this.host = host;
    }

    public static ArchiveListPage create(ArchiveListModel model) {
        return new ArchiveListPage(model);
    }

    @Override
    public View createView(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        super.createView(inflater, parent);
        closeIcon = (ImageView) findViewById (R.id.iv_close);
        hintText = (TextView) findViewById (R.id.tv_hint);
        listView = (ListView) findViewById (R.id.lv);
        confirmButton = (TextView) findViewById (R.id.tv_confirm);
        final String hintValue = getString (R.string.archive_download_hint);
        // Highlights characters 6 to 12 of the localized hint.
        hintText.setText (JsonBuilder.highlight (hintValue, 6, 12, Color.parseColor ("#3883f8")));

        adapter = new ArchiveListAdapter(ArchiveListPage.this);
        // newest first
        host.getItems ().sortByValue (new ValueComparator<ArchiveDetector.ArchiveItem>() {
            @Override public int compareValues(ArchiveDetector.ArchiveItem o1, ArchiveDetector.ArchiveItem o2) {
                Date dateA = o1.getLastModified ();
                return o2.getLastModified ().compareTo (dateA);
            }
        });
        // The adapter gets the collection after sortByValue was called on it, and confirm indexes
        // host.getItems() by the same row position, so both rely on that collection keeping the
        // sorted order.
        adapter.setItems (host.getItems ());
        listView.setAdapter (adapter);
        closeIcon.setOnClickListener (new View.OnClickListener() {
            @Override public void onClick(View v) {
                host.close ();
            }
        });

        listView.setOnItemClickListener (new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedIndex = position;
                // The refresh lets the adapter redraw its rows against the new getSelectedIndex
                // value.
                adapter.notifyDataSetChanged ();
            }
        });
        confirmButton.setOnClickListener (new View.OnClickListener() {
            @Override public void onClick(View v) {
                // With nothing chosen yet, a toast is shown and the page stays open.
                if (selectedIndex == -1) {
                    SDKCore.getInstance ().showToast (R.string.archive_download_please_select);
                    return;
                }
                long totalSize = host.getItems ().getAt (selectedIndex).getContentLength ();
                // The item's key names the archive, and its content length is passed as the total
                // size of the download.
                final ArchiveLaunchRequest request = ArchiveLaunchRequest.create (host.getItems ().keyAt (selectedIndex), host.getArchivePath (), totalSize);
                ZMGameSDK.defaultSDK ().switchTo (request);
                host.close();
            }
        });
        return getView ();
    }

    /**
     * Exposes the current choice, -1 when none, to the adapter that was given this page as its
     * ArchiveSelectionSource.
     */
    @Override public int getSelectedIndex() {
        return selectedIndex;
    }
}
