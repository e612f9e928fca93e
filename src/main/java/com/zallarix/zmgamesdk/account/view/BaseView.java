/*
 * Base class for the account screens. A subclass passes a layout resource, the container calls
 * setHost, and then createView inflates that layout once and caches it. Later lookups, resource
 * getters and measurements all read from that cached root. Between registerEventBus and
 * unregisterEventBus, CodeHolder events arrive through receiveMessage on the main thread and go on
 * to the overridable onResult. One waitState integer records which request the loading indicator
 * belongs to, so subclasses can match results against it. After release clears the view and host,
 * resource getters return empty or zero values and getHost falls back to the default container
 * options.
 */
package com.zallarix.zmgamesdk.account.view;

import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.zallarix.zmgamesdk.core.misc.SoftInputUtil;
import com.zallarix.zmgamesdk.core.misc.ToastUtil;
import com.zallarix.zmgamesdk.core.misc.ViewUtils;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.task.CodeHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseView {

    private int layoutRes = 0;
    private View view = null;
    private ContainerCallback host = null;
    /**
     * -1 means no request is pending; showWaitDialog stores a caller-chosen state and
     * cancelWaitDialog puts -1 back.
     */
    private int waitState = -1;

    protected BaseView(@LayoutRes int layoutRes) {
        this.layoutRes = layoutRes;
    }

    void setHost(@NonNull ContainerCallback host) {
        this.host = host;
    }

    /**
     * The root argument is not passed to the inflater, so the layout is inflated with no parent. A
     * second call returns the cached view without inflating again.
     */
    public View createView(@NonNull LayoutInflater inflater, @NonNull ViewGroup root) {
        if (view == null) {
            this.view = inflater.inflate(layoutRes, null);
        }
        return view;
    }

    //在根视图中查找控件
    protected View findViewById2(@IdRes int idRes) {
        // Needs createView first: before that, view is null and this call throws
        // NullPointerException.
        return view.findViewById(idRes);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findViewById(@IdRes int idRes) {
        // The cast is unchecked, so a wrong T only fails with ClassCastException where the caller
        // assigns the result.
        return (T) findViewById2(idRes);
    }

    public boolean hasView() {
        return view != null;
    }

    public View getView() {
        return view;
    }

    public void registerEventBus() {
        EventBus.getDefault().register(this);
        Logger.debug("eventBus register, class: %s", this.getClass().getName());
    }

    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
        Logger.debug("eventBus unregister, class: %s", this.getClass().getName());
    }

    /**
     * Delivered on the main thread whatever thread posted the event, so onResult may touch widgets
     * directly. The method is final, so subclasses hook onResult instead.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    final public void receiveMessage(CodeHolder event) {
        Logger.info("eventBus %s receive msg: %s", getClass().getSimpleName(), event.toString());
        onResult(event);
    }

    //请覆盖本方法
    protected void onResult(CodeHolder event) {
    }

    public void onShow() {
    }

    public void onHide() {
    }

    //请覆盖本方法来做释放工作
    public void release() {
        // Subclasses that override release must call super so view and host are cleared;
        // findViewById2 fails after this.
        view = null;
        host = null;
    }

    public String getString2(@StringRes int resId) {
        return view == null ? "" : view.getResources().getString(resId);
    }

    public String getString(@StringRes int resId) {
        return getString2(resId);
    }

    public int getColor(@ColorRes int colorRes) {
        return view == null ? 0 : ContextCompat.getColor(view.getContext(), colorRes);
    }

    public int getDimensionPixelSize2(@DimenRes int id) {
        // Reads through the host's activity rather than the view, so it returns 0 whenever setHost
        // was not called or release has cleared the host.
        return this.host == null ? 0 : this.host.getActivity().getResources().getDimensionPixelSize(id);
    }

    public int getDimensionPixelSize(@DimenRes int id) {
        return getDimensionPixelSize2(id);
    }

    public int getMeasuredHeight() {
        return view == null ? 0 : view.getMeasuredHeight();
    }

    // === the implementation of wait dialog function ===

    protected void showWaitDialog(int state) {
        // The state is stored before the indicator is shown; subclasses compare it in onResult
        // through isInState to tell which request a result answers.
        waitState = state;
        if (getHost() != null)
            getHost().showLoading();
        Logger.debug("display wait dialog in state[" + state + "]");
    }

    protected boolean isInState(int state) {
        return waitState == state;
    }

    protected void cancelWaitDialog() {
        Logger.debug("cancel wait dialog from state[" + waitState + "]");
        // Reset before hiding, so a result arriving later no longer matches any state.
        waitState = -1;
        if (getHost() != null)
            getHost().hideLoading();
    }

    //隐藏软键盘，并对其中的输入框和网页控件做同样处理
    protected void setupKeyboardHiding() {
        // The keyboard is hidden for the root first; the traversal then repeats this for each
        // EditText or WebView child.
        if (getHost() != null)
            SoftInputUtil.hideSoftInput(getHost().getActivity(), view);

        ViewUtils.traverse(view, new ViewUtils.ViewFilter() {
            @Override
            public boolean matches(@NonNull View view) {
                return view instanceof EditText || view instanceof WebView;
            }

            @Override
            public void apply(@NonNull View view) {
                if (BaseView.this.getHost() != null)
                    SoftInputUtil.hideSoftInput(BaseView.this.getHost().getActivity(), view);
            }
        });
    }

    //显示气泡消息
    protected void showToast(@Nullable String msg) {
        // Null or empty messages are dropped, so a result without text shows no toast.
        if (!TextUtils.isEmpty(msg))
            ToastUtil.show(msg);
    }

    /**
     * One step back in the host. When this is the only view left, the host closes instead.
     */
    protected void goBack() {
        if (!getHost().onBackPressed()) {
            getHost().closeView(this);
        }
    }

    protected ContainerCallback getHost() {
        // The fallback is not stored; once setHost sets a host, or release clears it, the returned
        // value follows.
        return host == null ? DefaultContainerOptions.getDefaultOptions() : host;
    }
}
