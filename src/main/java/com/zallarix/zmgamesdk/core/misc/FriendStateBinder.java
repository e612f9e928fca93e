/*
 * Shows a friend's state in a TextView: offline friends get their offline text in the offline
 * colour, resolved against the SDK's current activity, and others are passed to
 * FriendInfo.setStatusText with their status.
 */
package com.zallarix.zmgamesdk.core.misc;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.core.model.FriendInfo;

public class FriendStateBinder {

    public static void bindFriendState(TextView textView, FriendInfo friend) {
        Activity activity = ZMGameSDK.defaultSDK().getActivity();
        if (friend.isOffline()) {
            textView.setText(friend.getOfflineText());
            textView.setTextColor(ContextCompat.getColor(activity, R.color.sdk_friend_state_offline));
        }else {
            FriendInfo.setStatusText(textView, friend.getStatus());
        }
    }
}
