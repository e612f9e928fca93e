/*
 * Manages a stack of BaseView screens inside a root and content FrameLayout and serves as their
 * host. open or ContainerBuilder.build creates the layouts, attaches a layout-width watcher and
 * pushes the first view; showView covers the current top and pushes, backToView and onBackPressed
 * pop views, and close releases every view and tears the layouts down. A non-null contentLayout is
 * the shown state: nearly every operation checks it and does nothing once close has nulled it.
 * Keyboard support combines heights from a KeyboardHeightPopup with input positions sent by views
 * to lift the top view above the keyboard.
 */
package com.zallarix.zmgamesdk.account.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.core.misc.GlobalLayoutWatcher;
import com.zallarix.zmgamesdk.core.misc.JsonBuilder;
import com.zallarix.zmgamesdk.core.misc.LifecycleInitializer;
import com.zallarix.zmgamesdk.core.misc.SoftInputUtil;
import com.zallarix.zmgamesdk.core.misc.CollectionUtils;
import com.zallarix.zmgamesdk.core.misc.ViewUtils;
import com.zallarix.zmgamesdk.core.misc.keyboard.KeyboardHeightListener;
import com.zallarix.zmgamesdk.core.misc.keyboard.KeyboardHeightPopup;
import com.zallarix.zmgamesdk.core.misc.collect.ObjectSet;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.misc.log.ToggleLogger;
import com.zallarix.zmgamesdk.core.task.CodeHolder;
import com.zallarix.zmgamesdk.widget.dialog.WaitDialog;

import org.greenrobot.eventbus.EventBus;

public class ViewContainer implements ContainerCallback, GlobalLayoutWatcher.WidthListener, KeyboardHeightListener {

    /**
     * context
     */
    private Activity activity = null;

    /**
     * layout as container
     */
    private FrameLayout rootLayout = null;

    /**
     * content layout
     */
    private FrameLayout contentLayout = null;

    /**
     * stack of container views
     */
    private ObjectSet<BaseView> viewStack = null;

    /**
     * call on container close
     */
    private OnContainerCloseListener closeListener = null;

    /**
     * whether the container can be closed
     */
    private boolean closeEnabled = true;

    /**
     * possible close message handler
     */
    private SelectCallback switchInterceptor = null;

    /**
     * use a transparent background
     */
    private boolean transparentBackground = false;

    /**
     * disable tapping outside cause keyboard disappear
     */
    private boolean disableOutsideTouch = false;

    /**
     * don't do attach/detach on switching
     */
    private boolean keepViewsAttached = false;

    /**
     * view gravity
     */
    private int gravity = Gravity.CENTER;

    /**
     * loading wait dialog
     */
    private WaitDialog loadingDialog = null;

    /**
     * helper for keyboard listening
     */
    private KeyboardHeightPopup keyboardHelper = null;

    /**
     * if should set pending view margin
     */
    private int pendingMargin = 0;

    /**
     * keyboard height
     */
    private int keyboardHeight = 0;

    /**
     * main activity layout size change listener
     */
    private GlobalLayoutWatcher keyboardAdjuster = null;

    // ==========================================================================================
    // static
    // ==========================================================================================

    private ViewContainer(Activity activity) {
        // The stack starts empty; nothing can be shown until initViews creates the layouts.
        this.activity = activity;
        this.viewStack = new ObjectSet<>();
    }

    /**
     * Same sequence as ContainerBuilder.build with default options: layouts first, because
     * switchTo returns early when not shown, then the close listener, then the first view.
     */
    public static ViewContainer open(@NonNull Activity activity, BaseView baseView, OnContainerCloseListener listener) {
        ViewContainer container = new ViewContainer(activity);
        container.initViews();
        container.setCloseListener(listener);

        baseView.setHost(container);
        container.showView(baseView);

        return container;
    }

    // ==========================================================================================
    // setup / view looper
    // ==========================================================================================

    private void setCloseListener(OnContainerCloseListener listener) {
        this.closeListener = listener;
    }

    private boolean isShown() {
        // contentLayout is created in initViews and nulled in close, so this separates the live
        // period from before and after.
        return contentLayout != null;
    }

    public View getRootView() {
        return rootLayout;
    }

    private void initViews() {
        // Repeat calls keep the existing layouts.
        if (isShown()) {
            return;
        }

        rootLayout = new FrameLayout(activity);

        // Options are read only here, so builder settings must be made before build; a tap on the
        // backdrop hides the soft keyboard unless disabled.
        if (!disableOutsideTouch) {
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();
                }
            });
        }
        if (transparentBackground) {
            rootLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.transparent));
        } else {
            rootLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.container_background_color));
        }

        // add view
        contentLayout = new FrameLayout(activity);
        rootLayout.addView(contentLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // bind listeners
        keyboardAdjuster = new GlobalLayoutWatcher();
        // Width changes arrive in onWidthChanged and resize contentLayout; the watcher is detached
        // again in close.
        keyboardAdjuster.attach(activity, this);
    }

    private void hideKeyboard() {
        // Walks every view under contentLayout and hides the soft input for each EditText or
        // WebView found, since the focused input could be any of them.
        ViewUtils.traverse(contentLayout, new ViewUtils.ViewFilter() {
            @Override
            public boolean matches(@NonNull View target) {
                return target instanceof EditText || target instanceof WebView;
            }

            @Override
            public void apply(@NonNull View target) {
                SoftInputUtil.hideSoftInput(activity, target);
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // condition check
        if (!isShown()) {
            Logger.warn("Container, back, warning, container is not shown.");
            return false;
        } else {
            // With one view left there is nothing to go back to; returning false lets the caller
            // handle the key itself.
            if (viewStack.size() <= 1) {
                Logger.warn("Container, back, warning, no view for back.");
                return false;
            }
        }

        // hide loading
        hideLoading();
        // hideKeyboard
        hideKeyboard();
        // pop current top view and clear (will remove views from layout)
        Logger.info("Container, " + viewStack.getLast().getClass().getName() + " BACK to "
                + viewStack.getAt(viewStack.size() - 2).getClass().getName());
        // popView releases the top view and removes it; recoverTop then reattaches and shows the
        // one beneath, e.g. back on [A, B] releases B and shows A again.
        this.popView();
        // attach lower view
        this.recoverTop();
        return true;
    }

    @Override
    public boolean isCloseEnabled(BaseView baseView) {
        // The argument is ignored; the answer is the builder's closeEnabled, true unless
        // disableClose was called.
        return closeEnabled;
    }

    // ==========================================================================================
    // close management
    // ==========================================================================================

    @Override
    public void closeView(BaseView baseView) {
        // index of the view in the stack, -1 if none is given
        int viewIndex = baseView == null ? -1 : viewStack.indexOf(baseView);

        // can't find a baseView or no interceptor
        if (switchInterceptor == null || viewIndex < 0) {
            // A null view or one not on the stack gives index -1 and closes straight away.
            this.close();
            return;
        }

        // let the interceptor handle it first
        if (!switchInterceptor.onResult(viewIndex, baseView)) {
            // nothing is handled, just close container
            this.close();
            // When onResult returns true the interceptor has taken the request and the container
            // stays open.
            return;
        }
    }

    @Override
    public void close() {
        // condition check
        if (!isShown()) {
            Logger.warn("Container, close, warning, container is not shown.");
            // Any call after the first close does nothing, since the layouts are already null.
            return;
        }

        // hide loading and keyboard
        hideLoading();
        hideKeyboard();

        // report stack size
        Logger.info("Container, close, stackSize: " + viewStack.size());

        // release all views
        for (int i = 0; i < viewStack.size(); ++i) {
            // Views are released bottom to top, each hidden and unsubscribed from the event bus
            // before release.
            BaseView baseView = viewStack.getAt(i);
            baseView.onHide();
            baseView.unregisterEventBus();
            baseView.release();
        }
        viewStack.clear();
        if (contentLayout != null) {
            contentLayout.removeAllViews();
            contentLayout = null;
        }
        if (rootLayout != null) {
            rootLayout.removeAllViews();
            // Nulling contentLayout marks the container as not shown, turning later stack, margin
            // and width calls into no-ops.
            rootLayout = null;
        }
        // clear keyboard helper
        setKeyboardListening(false);
        // clear root resize detection
        if (keyboardAdjuster != null) {
            keyboardAdjuster.detach();
            keyboardAdjuster = null;
        }
        // call on close
        if (closeListener != null) {
            // The listener fires once and is dropped.
            closeListener.onContainerClosed();
            closeListener = null;
        }
    }

    // ==========================================================================================
    // message handler
    // ==========================================================================================

    @Override
    public void postEvent(CodeHolder event) {
        // no message post, close entry immediately
        if (event == null) {
            this.close();
            return;
        }

        // post event
        EventBus.getDefault().post(event);

        // close async, wait only when container is still alive
        if (isShown()) {
            // slow close, event can be processed in baseView
            contentLayout.post(new Runnable() {
                @Override
                public void run() {
                    // close runs on a later pass of the main-thread queue through View.post, so
                    // views are still registered when the event goes out; if the container is
                    // already closed no close is scheduled.
                    close();
                }
            });
        }
    }

    // ==========================================================================================
    // managed by view stack
    // ==========================================================================================

    private BaseView popView() {
        // Returns the popped view, or null when the container is closed or the stack is empty; the
        // view is released before it leaves the stack.
        BaseView baseView = null;

        // pop out only when needed
        if (isShown() && !CollectionUtils.isEmpty(viewStack)) {
            baseView = viewStack.getLast();
            Logger.info("Container, pop, POP out " + baseView.getClass().getName());
            baseView.onHide();
            baseView.unregisterEventBus();
            contentLayout.removeView(baseView.getView());
            baseView.release();
            viewStack.removeLast();
        }

        return baseView;
    }

    private void coverTop() {
        // cover only when needed
        if (isShown() && !CollectionUtils.isEmpty(viewStack)) {
            BaseView baseView = viewStack.getLast();
            Logger.info("Container, cover, COVER " + baseView.getClass().getName());
            baseView.onHide();
            baseView.unregisterEventBus();
            // With keepViewsAttached the covered view stays in the layout, only hidden and
            // unsubscribed.
            if (!keepViewsAttached) {
                contentLayout.removeView(baseView.getView());
            }
        }
    }

    private void recoverTop() {
        // recover only when needed
        if (isShown() && !CollectionUtils.isEmpty(viewStack)) {
            BaseView baseView = viewStack.getLast();
            Logger.info("Container, recover, RECOVER " + baseView.getClass().getName());

            // Same wrap-content params and gravity as pushView uses.
            FrameLayout.LayoutParams viewLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

            // set gravity
            viewLp.gravity = gravity;

            // With keepViewsAttached the view never left the layout, and Android rejects adding a
            // child that already has a parent, so only the event bus and onShow are redone.
            if (!keepViewsAttached) {
                contentLayout.addView(baseView.getView(), viewLp);
            }
            baseView.registerEventBus();
            baseView.onShow();
        }
    }

    private void pushView(BaseView baseView) {
        if (!isShown()) {
            return;
        }

        Logger.info("Container, put, PUT in " + baseView.getClass().getName());
        // add and create view
        viewStack.add(baseView);
        baseView.setHost(this);
        // A view that already holds its view is not inflated again; createView runs only when it
        // has none.
        if (!baseView.hasView()) {
            baseView.createView(activity.getLayoutInflater(), contentLayout);
        }

        // add to view
        FrameLayout.LayoutParams viewLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        // set gravity
        viewLp.gravity = gravity;

        // Added whatever keepViewsAttached says; the flag only affects cover and recover.
        contentLayout.addView(baseView.getView(), viewLp);
        // register event bus
        baseView.registerEventBus();
        // fire on show
        baseView.onShow();
    }

    private void switchTo(@NonNull BaseView baseView, boolean moveBackFlag) {
        if (!isShown()) {
            return;
        }

        // hide loading and keyboard
        hideLoading();
        hideKeyboard();

        Logger.info("Container, switchTo, " + baseView.getClass().getName() + ", moveBackFlag: " + moveBackFlag);
        // viewIndex -1 means the view is new to the stack; isLastOne tells whether it is already
        // on top, in which case nothing below changes.
        int viewIndex = viewStack.indexOf(baseView);
        boolean isLastOne = viewIndex == viewStack.size() - 1;
        /**
         * 1. not new
         *  - not top, back to it and recover
         *  - is top, nothing to do
         * 2. is new
         *  - move back: pop until a view of the same class is popped, then push
         *  - otherwise: cover the top and push
         */
        if (viewIndex < 0) {
            if (moveBackFlag) {
                // Example: stack [A, B, C] and backToView(new B): C is popped, class differs; B is
                // popped, class matches; stack [A], then the new B is pushed. If no view of that
                // class exists the stack empties and the new view becomes the only one.
                boolean moveBackHandled = false;
                while (!moveBackHandled && !CollectionUtils.isEmpty(viewStack)) {
                    BaseView poppedView = popView();
                    moveBackHandled = poppedView != null && poppedView.getClass().equals(baseView.getClass());
                }
                // view not found, just push a new
                pushView(baseView);
            } else {
                // cover and push new one
                coverTop();
                // Forward navigation: the old top is hidden but kept on the stack so a later back
                // can recover it.
                pushView(baseView);
            }
        } else if (!isLastOne) {
            // The view is on the stack below the top: pop everything above it, then recover it,
            // e.g. showView(A) on [A, B, C] pops C then B and shows A.
            boolean moveBackUntilViewFound = false;
            while (!moveBackUntilViewFound && !CollectionUtils.isEmpty(viewStack)) {
                moveBackUntilViewFound = viewStack.getLast() == baseView;
                if (!moveBackUntilViewFound) {
                    popView();
                }
            }
            recoverTop();
        }
    }

    @Override
    public void showView(@NonNull BaseView baseView) {
        this.switchTo(baseView, false);
    }

    @Override
    public void backToView(BaseView baseView) {
        this.switchTo(baseView, true);
    }

    @Override
    public boolean isNotFirst(BaseView view) {
        // Compares identity with the bottom view of the stack.
        return viewStack.getFirst() != view;
    }

    public void backToFirstView() {
        // switch only when needed
        if (isShown() && !CollectionUtils.isEmpty(viewStack)) {
            // The first view is already on the stack, so this takes the pop-down path and leaves
            // only that view.
            this.switchTo(viewStack.getFirst(), true);
        }
    }

    @Override
    public void showWebPage(String title, String url) {
        // First tries ACTION_VIEW with the default handler; if starting it throws, retries with an
        // explicit browser activity class and only logs when that fails too.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            getActivity().startActivity(intent);
        }
        catch (Exception e) {
            Logger.warn("show web page error: " + e.getMessage());

            uri = Uri.parse(url);
            intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClassName("com.android.browser","com.android.browser.BrowserActivity");
            try {
                getActivity().startActivity(intent);
            }
            catch (Exception e2) {
                Logger.warn("show web page error2: " + e2.getMessage());
            }
        }
    }

    @Override
    public void showLoading() {
        // hideLoading dismisses and clears any current dialog, so each call creates a new
        // WaitDialog.
        hideLoading();
        if (loadingDialog == null) {
            loadingDialog = new WaitDialog(activity);
        }
        loadingDialog.showWithMode(0);
    }

    public boolean isLoadingShown() {
        return loadingDialog != null && loadingDialog.isShowing();
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    // ==========================================================================================
    // keyboard height correction
    // ==========================================================================================

    @Override
    public void setKeyboardListening(boolean flag) {
        // Turning on when already on, or off when already off, returns early and keeps the saved
        // values; any real switch resets both keyboardHeight and pendingMargin.
        if (flag) {
            if (keyboardHelper != null) {
                return;
            }
            // create
            keyboardHelper = new KeyboardHeightPopup(activity);
            // show helper
            keyboardHelper.show();
            // set listener
            keyboardHelper.setListener(this);
        } else {
            if (keyboardHelper == null) {
                return;
            }
            // set listener
            keyboardHelper.setListener(null);
            // close helper
            keyboardHelper.release();
            keyboardHelper = null;
        }

        // reset setting
        keyboardHeight = 0;
        pendingMargin = 0;
    }

    @Override
    public void setKeyboardMargin(int bottomMargin) {
        // Ignored while the loading dialog shows, after close, or with no attached child; a margin
        // arriving then is dropped, not saved as pending.
        if (isLoadingShown() || !isShown() || contentLayout.getChildCount() == 0) {
            return;
        }

        // reset to initial position when keyboard hide
        if (bottomMargin == 0) {
            // Child 0 is the view moved; when covered views are detached it is the top view.
            View baseView = contentLayout.getChildAt(0);
            FrameLayout.LayoutParams marginLayoutParam = (FrameLayout.LayoutParams) baseView.getLayoutParams();
            marginLayoutParam.setMargins(0, 0, 0, 0);
            marginLayoutParam.gravity = gravity;
            baseView.setLayoutParams(marginLayoutParam);
            // clear
            pendingMargin = 0;
            keyboardHeight = 0;
        } else {
            // keyboard height unknown yet, just save pending value
            if (keyboardHeight == 0) {
                // The value is replayed by onKeyboardHeightChanged once the popup reports a
                // height.
                pendingMargin = bottomMargin;
                return;
            }

            // check on screen height
            int screenHeight = LifecycleInitializer.getScreenHeight();
            int availableHeight = screenHeight - keyboardHeight;
            // moveOff is the negative overflow of the input below the keyboard top. Example:
            // screen 1920 and keyboard 800 leave 1120; a margin of 1300 gives -180, shifting the
            // view up 180 px, while 1000 fits and gives 0.
            int moveOff = availableHeight >= bottomMargin ? 0 : (availableHeight - bottomMargin);

            // change top margin of top view
            View baseView = contentLayout.getChildAt(0);
            FrameLayout.LayoutParams marginLayoutParam = (FrameLayout.LayoutParams) baseView.getLayoutParams();
            if (moveOff == 0) {
                // reset position
                marginLayoutParam.setMargins(0, 0, 0, 0);
                marginLayoutParam.gravity = gravity;
            } else {
                // simply set to margin top
                marginLayoutParam.setMargins(0, moveOff, 0, 0);
                // A negative top margin with horizontal-only gravity lifts the view from the top
                // edge by the overflow.
                marginLayoutParam.gravity = Gravity.CENTER_HORIZONTAL;
            }
            baseView.setLayoutParams(marginLayoutParam);
            // clear
            pendingMargin = 0;
            // Both values are cleared after each adjustment, so the next input position waits for
            // a fresh keyboard height report.
            keyboardHeight = 0;
        }
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    // ==========================================================================================
    // callbacks
    // ==========================================================================================

    @Override
    public void onKeyboardHeightChanged(int height, int orientation) {

        Logger.info("onKeyboardHeightChanged, " + height);

        // test log
        ToggleLogger.info(JsonBuilder.build("keyBoardHeight", height,
                "screenH", LifecycleInitializer.getScreenHeight(),
                "left", LifecycleInitializer.getScreenHeight() - height).toString());

        // hide then reset
        if (height <= 0) {
            // A height of 0 or less is treated as keyboard hidden and restores the original
            // margins and gravity.
            setKeyboardMargin(0);
        } else {
            keyboardHeight = height;
            // use pending margin for calculation
            if (pendingMargin != 0) {
                // Replays only when a margin was saved before the height was known.
                setKeyboardMargin(pendingMargin);
            }
        }
    }

    @Override
    public void onWidthChanged(int width) {
        // Non-positive widths and calls after close are ignored.
        if (width > 0 && isShown()) {
            ViewGroup.LayoutParams containerLp = contentLayout.getLayoutParams();
            containerLp.width = width;
            contentLayout.setLayoutParams(containerLp);
        }
    }

    // ==========================================================================================
    // builder
    // ==========================================================================================

    public static class ContainerBuilder {

        /**
         * The builder writes the container fields directly; most are read in initViews, so they
         * take effect only when set before build.
         */
        private ViewContainer container = null;

        public ContainerBuilder(Activity activity) {
            this.container = new ViewContainer(activity);
        }

        public ContainerBuilder disableClose() {
            container.closeEnabled = false;
            return this;
        }

        public ContainerBuilder setTransparentBackground() {
            container.transparentBackground = true;
            return this;
        }

        public ContainerBuilder setDisableOutsideTouch(boolean disable) {
            container.disableOutsideTouch = disable;
            return this;
        }

        public ContainerBuilder setGravity(int gravity) {
            container.gravity = gravity;
            return this;
        }

        public ContainerBuilder setSwitchInterceptor(SelectCallback switchInterceptor) {
            container.switchInterceptor = switchInterceptor;
            return this;
        }

        public ContainerBuilder setKeepViewsAttached(boolean keepViewsAttached) {
            container.keepViewsAttached = keepViewsAttached;
            return this;
        }

        public ContainerBuilder setTransparent(boolean transparent) {
            // Unlike setTransparentBackground, this can also turn transparency back off.
            container.transparentBackground = transparent;
            return this;
        }

        public ViewContainer build(@NonNull BaseView baseView, @Nullable OnContainerCloseListener listener) {
            // Same order as open: layouts, close listener, first view.
            container.initViews();
            container.setCloseListener(listener);

            baseView.setHost(container);
            container.showView(baseView);

            return container;
        }

    }

}
