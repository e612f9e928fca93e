package com.zallarix.zmgamesdk.core.friend;

import android.util.SparseArray;
import android.view.View;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.core.misc.collect.HashList;

/**
 * The pages of the friend menu, in its page area: 1 chats, 2 friends, 3 room, 4 recent players.
 * A page is built the first time it is shown; one page shows at a time.
 */
public class FriendPanel {
    private final View menuRoot;
    private final SparseArray<BaseFriendMainView> pages = new SparseArray<>();
    private final HashList<String, TabListener> tabListeners = new HashList<>();
    private int currentPage = 2;

    public FriendPanel(View menuRoot) {
        this.menuRoot = menuRoot;
    }

    public View getContainerView() {
        return menuRoot.findViewById(R.id.fl_friend_page);
    }

    public BaseFriendMainView getMainView(int tag) {
        BaseFriendMainView page = pages.get(tag);
        if (page == null) {
            page = tag == 2 ? FriendListView.newInstance(this) : FriendPageView.newInstance(this, tag);
            pages.put(tag, page);
            page.getContentView();
            page.hideContent();
        }
        return page;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Shows the page the user saw last.
     */
    public void open() {
        showPage(currentPage);
    }

    public void showPage(int page) {
        BaseFriendMainView current = pages.get(currentPage);
        if (current != null && page != currentPage) {
            current.hideTopView();
            current.hideContent();
        }
        currentPage = page;
        BaseFriendMainView view = getMainView(page);
        view.showContent();
        view.showTopView();
        for (TabListener listener : tabListeners.values()) {
            listener.onTabSelected(page);
        }
    }

    /**
     * The menu closed: the page on screen is hidden.
     */
    public void onClose() {
        BaseFriendMainView current = pages.get(currentPage);
        if (current != null) {
            current.hideTopView();
        }
    }

    /**
     * Another user logged in: every page is dropped and built again when shown.
     */
    public void onAccountChange() {
        for (int i = 0; i < pages.size(); i++) {
            pages.valueAt(i).onDestroy();
        }
        pages.clear();
        currentPage = 2;
    }

    public void addTabListener(String key, TabListener listener) {
        tabListeners.put(key, listener);
    }

    public interface TabListener {
        void onTabSelected(int page);
    }
}
