/*
 * Shows one or two announcements from a NoticeItem list in a dialog with a single confirm button
 * that dismisses it. createView caches the text views, then fills the first section from item 0.
 * It fills the second section only when a second item exists. The header switches to the
 * announcement string when there are two items, or one item whose type is 0. Items past the second
 * are not shown.
 */
package com.zallarix.zmgamesdk.account.task;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.core.misc.DebugLog;
import com.zallarix.zmgamesdk.notice.NoticeItem;
import com.zallarix.zmgamesdk.widget.dialog.BaseView;

import java.util.List;

public class UpdateAnnounceView extends BaseView {
    private final static int layoutId = R.layout.widget_update_announcement;

    private TextView titleWidgetTv;
    /**
     * Must hold at least one item, because createView reads index 0 without a check.
     */
    private List<NoticeItem> announcements = null;
    private TextView titleTv = null;
    private TextView contentTv = null;
    private TextView titleTv2;
    private TextView contentTv2;
    private TextView confirmTv = null;

    public UpdateAnnounceView(List<NoticeItem> announcements) {
        super(layoutId);
        DebugLog.info("UpdateAnnounceView, init");
        this.announcements = announcements;
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        super.createView(inflater);

        titleWidgetTv = (TextView) findViewById(R.id.title_widget);
        titleTv = (TextView) findViewById(R.id.titleTv);
        contentTv = (TextView) findViewById(R.id.contentTv);
        titleTv2 = (TextView) findViewById(R.id.titleTv2);
        contentTv2 = (TextView) findViewById(R.id.contentTv2);
        confirmTv = (TextView) findViewById(R.id.confirmTv);

        // Must run after confirmTv is looked up above, since it attaches the listener to that
        // field.
        bindConfirmClick();

        // The title is hidden when empty or null, yet setText still runs, so the view holds that
        // value either way.
        NoticeItem noticeItem1 = announcements.get(0);
        boolean hasTitle = !TextUtils.isEmpty(noticeItem1.title);
        titleTv.setVisibility(hasTitle ? View.VISIBLE : View.GONE);
        titleTv.setText(noticeItem1.title);
        contentTv.setText(noticeItem1.content);

        // Example: two items set the announcement header and show both sections. One item with
        // type 0 sets the same header. One item with another type keeps the header from the
        // layout.
        if (announcements.size() > 1) {
            titleWidgetTv.setText(R.string.zm_sdk_announcement);
            NoticeItem noticeItem2 = announcements.get(1);
            boolean hasTitle2 = !TextUtils.isEmpty(noticeItem2.title);
            titleTv2.setVisibility(hasTitle2 ? View.VISIBLE : View.GONE);
            titleTv2.setText(noticeItem2.title);
            // The second content view is made visible only here. With a single item it keeps
            // whatever visibility the layout gives it.
            contentTv2.setVisibility(View.VISIBLE);
            contentTv2.setText(noticeItem2.content);
        } else if (noticeItem1.type == 0) {
            titleWidgetTv.setText(R.string.zm_sdk_announcement);
        }

        return getRootView();
    }

    /**
     * Confirm only dismisses. There is no listener, so closing this dialog reports nothing back.
     */
    private void bindConfirmClick() {
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getCallback().onDismissRequested();
            }
        });
    }

}
