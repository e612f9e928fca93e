/*
 * An adapter that creates and owns its own GridView, sets itself as that grid's adapter and gives
 * the grid out through getView(). Subclasses supply the cell layout and a view holder, and each
 * cell's view keeps its holder in its tag. setPageItems replaces the items and the column count. A
 * tap passes the item to the click listener. In touch mode 1 a long press reports the item as
 * pressed, and the grid's touch listener reports it as released when the finger lifts or the
 * gesture is cancelled.
 */
package com.renletra.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import java.util.ArrayList;

/**
 * A reply-bar panel: its items in a grid, cols cells a row. The items come already laid out in
 * pages of cols x rows cells, so a page fills whole rows. In touch mode 1 a long press reports the
 * item as pressed until the finger lifts.
 */
public abstract class BaseListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final GridView gridView;
    private ArrayList<BarItem> items = new ArrayList<>();
    private ItemClickListener clickListener = null;
    private ItemTouchListener touchListener = null;
    private int touchMode = 0;
    /**
     * The item held between a long press and its release; it is set only in touch mode 1 with a
     * touch listener present.
     */
    private BarItem pressed = null;

    public BaseListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        gridView = new GridView(context);
        gridView.setAdapter(this);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (clickListener != null) {
                    clickListener.onItemClick(items.get(position));
                }
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // In any other mode, or with no listener, the long press is left unconsumed.
                if (touchMode != 1 || touchListener == null) {
                    return false;
                }
                pressed = items.get(position);
                // The coordinates are the cell's position within the grid, and true marks the
                // press.
                touchListener.onItemTouch(pressed, (int) view.getX(), (int) view.getY(), true);
                return true;
            }
        });
        gridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // A cancel ends the press as well as a lift does; the coordinates here are the
                // finger's position within the grid, and false marks the release.
                if (pressed != null && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
                    touchListener.onItemTouch(pressed, (int) event.getX(), (int) event.getY(), false);
                    pressed = null;
                }
                // Returning false leaves the grid's own handling of the event, such as scrolling
                // and clicks, in place.
                return false;
            }
        });
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        clickListener = listener;
    }

    public void setOnItemTouchListener(ItemTouchListener listener) {
        touchListener = listener;
    }

    public void setPageItems(int cols, int rows, ArrayList<BarItem> items, int touchMode) {
        // The given list is kept as it is and a new page replaces it, while notifyDataSetChanged
        // redraws the grid with the new column count.
        this.items = items;
        this.touchMode = touchMode;
        gridView.setNumColumns(cols);
        notifyDataSetChanged();
    }

    /**
     * The panel's view.
     */
    public View getView() {
        return gridView;
    }

    public abstract BaseViewHolder createViewHolder(View convertView);

    public abstract int getItemLayoutId();

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseViewHolder holder;
        // A new cell view gets its holder once, stored in its tag, and a recycled one reuses that
        // holder, so getItemLayoutId must give the same layout each time.
        if (convertView == null) {
            convertView = inflater.inflate(getItemLayoutId(), parent, false);
            holder = createViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (BaseViewHolder) convertView.getTag();
        }
        // Binding runs on every call, because a recycled cell may have shown another item.
        holder.bindItem(items.get(position));
        return convertView;
    }
}
