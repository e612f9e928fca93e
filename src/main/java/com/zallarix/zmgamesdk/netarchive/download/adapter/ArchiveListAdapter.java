/*
 * Shows a HashList of cloud saves as one TextView row each, read by position. The selection is
 * asked of the ArchiveSelectionSource each time a row is drawn, so the highlight moves only when
 * rows are drawn again, for example after setItems.
 */
package com.zallarix.zmgamesdk.netarchive.download.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallarix.zmgamesdk.archive.backup.ArchiveDetectManager;
import com.zallarix.zmgamesdk.archivesync.detect.ArchiveDetector;
import com.zallarix.zmgamesdk.core.misc.LifecycleInitializer;
import com.zallarix.zmgamesdk.core.misc.collect.HashList;

/**
 * One row per cloud save, its object key over its last change; the row the page has selected is
 * marked in blue.
 */
public class ArchiveListAdapter extends BaseAdapter {

    /**
     * An index matching no position leaves every row unhighlighted.
     */
    public interface ArchiveSelectionSource {
        int getSelectedIndex();
    }

    private final ArchiveSelectionSource source;
    /**
     * Replaced, not copied, by setItems, so later changes to the passed list show on the next
     * redraw.
     */
    private HashList<String, ArchiveDetector.ArchiveItem> items = new HashList<>();

    public ArchiveListAdapter(ArchiveSelectionSource source) {
        this.source = source;
    }

    public void setItems(HashList<String, ArchiveDetector.ArchiveItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ArchiveDetector.ArchiveItem getItem(int position) {
        return items.getAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row only when it is a TextView; otherwise builds a new one.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        int padding = LifecycleInitializer.dp2px(12, parent.getContext());
        row.setPadding(padding, padding, padding, padding);
        row.setText(items.keyAt(position) + "\n" + ArchiveDetectManager.formatDate(getItem(position).getLastModified()));
        // Both colours are set in either case, so a recycled row never keeps a stale highlight.
        boolean selected = position == source.getSelectedIndex();
        row.setBackgroundColor(selected ? Color.parseColor("#3883f8") : Color.TRANSPARENT);
        row.setTextColor(selected ? Color.WHITE : Color.parseColor("#333333"));
        return row;
    }
}
