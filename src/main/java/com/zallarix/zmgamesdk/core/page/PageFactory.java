/*
 * Wraps a BaseView in a dialog-style page. On creation the page opens a ViewContainer for the view
 * and uses the container's root as its content. Back presses go to the container first, and the
 * two close each other: the container's close callback finishes the page, and destroying the page
 * closes the container.
 */
package com.zallarix.zmgamesdk.core.page;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.zallarix.zmgamesdk.account.view.BaseView;
import com.zallarix.zmgamesdk.account.view.OnContainerCloseListener;
import com.zallarix.zmgamesdk.account.view.ViewContainer;

/**
 * Makes a page that shows one view as a dialog; closing the view closes the page.
 */
public class PageFactory {

    public static PageArgs create(BaseView view) {
        return new ViewPage(view);
    }

    /**
     * A subclass that holds the view's values builds the view from itself in createView.
     */
    public static class ViewPage extends PageArgs implements OnContainerCloseListener {
        private BaseView view;
        private ViewContainer container = null;

        protected ViewPage() {
        }

        ViewPage(BaseView view) {
            this.view = view;
        }

        /**
         * With the no-argument constructor, view stays null, so a subclass using that constructor
         * overrides this to supply its view.
         */
        protected BaseView createView() {
            return view;
        }

        @Override
        protected void onCreate(@NonNull Activity activity) {
            super.onCreate(activity);
            container = ViewContainer.open(activity, createView(), this);
            setContentView(container.getRootView());
        }

        @Override
        protected boolean isDialogStyle() {
            return true;
        }

        @Override
        public boolean onBackPressed() {
            return container != null && container.onBackPressed();
        }

        @Override
        protected void onDestroy() {
            // The field is cleared before close(), so if closing comes back through
            // onContainerClosed into onDestroy, the null check prevents a second close.
            if (container != null) {
                ViewContainer closing = container;
                container = null;
                closing.close();
            }
            super.onDestroy();
        }

        @Override
        public void onContainerClosed() {
            finish();
        }
    }
}
