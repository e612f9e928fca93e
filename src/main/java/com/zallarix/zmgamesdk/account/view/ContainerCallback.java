package com.zallarix.zmgamesdk.account.view;

import android.app.Activity;

import com.zallarix.zmgamesdk.core.task.CodeHolder;

/**
 * callback for container
 */
public interface ContainerCallback {
    /**
     * call when back pressed, not always called
     *
     * @return whether the event is consumed
     */
    boolean onBackPressed();

    /**
     * check if container can be closed
     *
     * @param baseView this container's top view
     */
    boolean isCloseEnabled(BaseView baseView);

    /**
     * close container without posting a event
     *
     * @param baseView this container's top view
     */
    void closeView(BaseView baseView);

    /**
     * close container
     */
    void close();

    /**
     * close container and post a event
     * if event is null, close without post
     */
    void postEvent(CodeHolder event);

    /**
     * switch to a new view, will not close itself
     *
     * @param baseView view to be switch to
     */
    void showView(BaseView baseView);

    /**
     * go back to a new view, will not close itself
     */
    void backToView(BaseView baseView);

    /**
     * check if view is not the first (bottom) view
     */
    boolean isNotFirst(BaseView baseView);

    /**
     * show a web page in mobile browser
     */
    void showWebPage(String title, String url);

    /**
     * show waiting loading view
     */
    void showLoading();

    /**
     * hide wait loading view
     */
    void hideLoading();

    /**
     * start keyboard listening for margin adjustment
     *
     * @param flag on/off
     */
    void setKeyboardListening(boolean flag);

    /**
     * when softkeyboard show/hide, adjust the position of the top view
     *
     * @param bottomMargin offset
     */
    void setKeyboardMargin(int bottomMargin);

    /**
     * get main activity
     */
    Activity getActivity();

}
