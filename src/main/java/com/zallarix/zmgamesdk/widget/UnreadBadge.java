package com.zallarix.zmgamesdk.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.zmgamesdk.R;

public class UnreadBadge {
    private ImageView redDot = null;
    private TextView unreadText = null;
    public UnreadBadge(View view) {
        unreadText = (TextView) view.findViewById(R.id.tv_unread_num);
        redDot = (ImageView) view.findViewById(R.id.iv_red_dot);
    }

    /**
     * Counts from 1 to 99 show as a number, e.g. 5 shows "5". Above 99 only the red dot shows, and
     * zero or negative hides both.
     */
    public void updateCount(int count) {
        if (count > 0) {
            if (count <= 99) {
                unreadText.setVisibility(View.VISIBLE);
                unreadText.setText(String.valueOf(count));
                redDot.setVisibility(View.GONE);
            } else {
                unreadText.setVisibility(View.GONE);
                redDot.setVisibility(View.VISIBLE);
            }
        } else {
            unreadText.setVisibility(View.GONE);
            redDot.setVisibility(View.GONE);
        }
    }



}
