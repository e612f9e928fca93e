/*
 * Wraps one ListView filling the frame; a Preparer from getPreparer collects an adapter and two
 * flags, and its prepare call installs that adapter on the list, which refresh then makes the list
 * read again by notifying it.
 */
package com.zallarix.zmgamesdk.core.widget.pulllistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * A list prepared once with its adapter; refresh() shows the adapter's data again. Pulling the
 * list bounces only when refresh or load-more is enabled.
 */
public class DefaultLoadView extends FrameLayout {
    private final ListView listView;
    /**
     * Stays null until a Preparer's prepare runs; refresh does nothing before then.
     */
    private BaseAdapter adapter = null;

    public DefaultLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        listView = new ListView(context);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public Preparer getPreparer() {
        // Each call gives a fresh Preparer with no adapter and both flags off.
        return new Preparer();
    }

    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public class Preparer {
        private BaseAdapter preparedAdapter = null;
        private boolean refreshEnabled = false;
        private boolean loadMoreEnabled = false;

        public Preparer setAdapter(BaseAdapter adapter) {
            preparedAdapter = adapter;
            return this;
        }

        public Preparer enableRefresh(boolean enabled) {
            refreshEnabled = enabled;
            return this;
        }

        public Preparer enableLoadMore(boolean enabled) {
            loadMoreEnabled = enabled;
            return this;
        }

        public void prepare() {
            // An unset adapter is null here, which clears the list and turns refresh into a no-op.
            adapter = preparedAdapter;
            listView.setAdapter(adapter);
            // Example: refresh off and load-more on still gives OVER_SCROLL_ALWAYS.
            listView.setOverScrollMode(refreshEnabled || loadMoreEnabled ? View.OVER_SCROLL_ALWAYS : View.OVER_SCROLL_NEVER);
        }
    }
}
