package com.zallarix.zmgamesdk.account.view;

import android.app.Activity;

import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.task.CodeHolder;

public class DefaultContainerOptions {

    /**
     * Shared host that does no real work. Stack and close calls only log. onBackPressed reports
     * the back key as consumed, closing is always allowed, and isNotFirst is always true. Loading,
     * keyboard and web calls do nothing.
     */
    private static final ContainerCallback defaultOptions = new ContainerCallback() {
        @Override
        public boolean onBackPressed() {
            Logger.warn("defaultContainOpt, back");
            return true;
        }

        @Override
        public boolean isCloseEnabled(BaseView baseView) {
            Logger.warn("defaultContainOpt, isCloseEnabled");
            return true;
        }

        @Override
        public void closeView(BaseView baseView) {
            Logger.warn("defaultContainOpt, close1");
        }

        @Override
        public void close() {
            Logger.warn("defaultContainOpt, close2");
        }

        @Override
        public void postEvent(CodeHolder event) {
            Logger.warn("defaultContainOpt, close3");
        }

        @Override
        public void showView(BaseView baseView) {
            Logger.warn("defaultContainOpt, switchToView");
        }

        @Override
        public void backToView(BaseView baseView) {
            Logger.warn("defaultContainOpt, backToView");
        }

        @Override
        public boolean isNotFirst(BaseView baseView) {
            return true;
        }

        @Override
        public void showWebPage(String title, String url) {
            // do nothing
        }

        @Override
        public void showLoading() {
            // do nothing
        }

        @Override
        public void hideLoading() {
            // do nothing
        }

        @Override
        public void setKeyboardListening(boolean flag) {
            // do nothing
        }

        @Override
        public void setKeyboardMargin(int bottomMargin) {
            // do nothing
        }

        @Override
        public Activity getActivity() {
            // The only member returning real data: the activity comes from the default ZMGameSDK
            // instance.
            return ZMGameSDK.defaultSDK().getActivity();
        }

    };

    public static ContainerCallback getDefaultOptions() {
        return defaultOptions;
    }

}
