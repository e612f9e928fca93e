/*
 * Connects the friend menu's tab strip to its FriendPanel. Clicks on the chat, friend and room
 * tabs and on the recent area ask the panel to show pages 1 to 4, and a click on the home area
 * closes the menu. The class also registers itself as the panel's tab listener, so whichever page
 * the panel reports as selected gets highlighted.
 */
package com.zallarix.zmgamesdk.widget.floatmenu;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.core.friend.FriendPanel;

public class FriendMenuTabs implements FriendPanel.TabListener {
    private View rootView;
    private RelativeLayout chatTab, friendTab, roomTab, recentContent, chatContent, friendContent, roomContent, homeContent;
    private FriendMenu menu;

    public FriendMenuTabs(Activity activity, View root, FriendMenu menu) {
        rootView = root;
        this.menu = menu;
        bindViews();
        bindClicks();
    }

    private void bindViews() {
        chatTab = (RelativeLayout) rootView.findViewById(R.id.rl_chat);
        friendTab = (RelativeLayout) rootView.findViewById(R.id.rl_friend);
        roomTab = (RelativeLayout) rootView.findViewById(R.id.rl_room);
        chatContent = (RelativeLayout) rootView.findViewById(R.id.rl_chat_content);
        friendContent = (RelativeLayout) rootView.findViewById(R.id.rl_friend_content);
        roomContent = (RelativeLayout) rootView.findViewById(R.id.rl_room_content);
        homeContent = (RelativeLayout) rootView.findViewById(R.id.rl_home_content);
        recentContent = (RelativeLayout) rootView.findViewById(R.id.rl_recent_content);
        // The listener key is the class name plus this instance's hash code, so each instance
        // registers under its own key.
        menu.getFriendPanel().addTabListener(FriendMenuTabs.class.getName() + hashCode(), this);
    }

    private void bindClicks() {
        homeContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.close();
            }
        });
        chatTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.getFriendPanel().showPage(1);
            }
        });
        friendTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.getFriendPanel().showPage(2);
            }
        });
        roomTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.getFriendPanel().showPage(3);
            }
        });
        // Page 4 is opened by clicking the recent content area itself, unlike pages 1 to 3, which
        // use the tab views.
        recentContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.getFriendPanel().showPage(4);
            }
        });
    }

    @Override
    public void onTabSelected(int page) {
        chatContent.setBackgroundResource(R.color.sdk_menu_item_bg);
        friendContent.setBackgroundResource(R.color.sdk_menu_item_bg);
        roomContent.setBackgroundResource(R.color.sdk_menu_item_bg);
        recentContent.setBackgroundResource(R.color.sdk_menu_item_bg);

        switch (page) {
            case 1:
                chatContent.setBackgroundResource(R.color.hint_text_color);
                break;
            case 3:
                roomContent.setBackgroundResource(R.color.hint_text_color);
                break;
            case 2:
                friendContent.setBackgroundResource(R.color.hint_text_color);
                break;
            case 4:
                recentContent.setBackgroundResource(R.color.hint_text_color);
                break;
        }

    }

    public void release() {

    }
}
