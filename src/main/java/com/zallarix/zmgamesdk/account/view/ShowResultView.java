/*
 * Shows a result page with a title, an icon, a hint text and an optional button. create sets the
 * title, icon, hint and back handler. createWithAction also uses the success logo and adds a
 * button with its own listener. createView copies these values into the views, and onBack sends
 * the back press to the back handler when one was given.
 */
package com.zallarix.zmgamesdk.account.view;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.core.misc.log.Logger;

/**
 * 结果显示页(标题, 图标, 说明, 可选按钮)
 *
 */
public class ShowResultView extends SimpleAccountView {

    public static ShowResultView create(String title, @DrawableRes int iconRes, String message, View.OnClickListener cb) {
        return new ShowResultView(title, iconRes, message, cb);
    }

    public static ShowResultView createWithAction(String title, String action, View.OnClickListener backListener, String btn, View.OnClickListener l) {
        // The action string is shown as the hint text, and backListener replaces the default back
        // behaviour.
        ShowResultView ret = create(title, R.drawable.zm_sdk_label_success_logo, action, backListener);
        ret.setButton(btn, l);
        return ret;
    }

    private static final int layoutId = R.layout.view_show_result;
    /**
     * Holds the title passed to setTitleText, not the hint; the hint is kept in hintText.
     */
    private String message = "";
    private int iconRes = 0;
    private String hintText = "";
    private View.OnClickListener backListener = null;
    private String buttonText = "";
    private View.OnClickListener buttonListener = null;

    private ImageView iconView = null;
    private TextView hintView = null;
    private TextView actionButton = null;

    private ShowResultView(String title, @DrawableRes int icon, String text, View.OnClickListener cb) {
        super(layoutId);
        message = title;
        iconRes = icon;
        hintText = text;
        backListener = cb;
    }

    /**
     * Must be called before createView, which reads these values; only createWithAction calls it.
     */
    private void setButton(String text, View.OnClickListener onClickListener) {
        buttonText = text;
        buttonListener = onClickListener;
    }

    @Override
    public View createView(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {

        super.createView(inflater, parent);

        iconView = findViewById(R.id.hintIv);
        hintView = findViewById(R.id.hintTv);
        actionButton = findViewById(R.id.btn);

        setTitleText(message);
        iconView.setImageResource(iconRes);
        hintView.setText(hintText);

        // Hidden when the text is null or empty, which is the case for anything built with create
        // alone because buttonText stays "".
        actionButton.setVisibility(TextUtils.isEmpty(buttonText) ? View.GONE : View.VISIBLE);
        actionButton.setText(buttonText);
        actionButton.setOnClickListener(buttonListener);

        return getView();
    }

    @Override
    protected void onBack() {
        Logger.info("showRetView, onBack");
        if (backListener != null) {
            // When a back listener is set, it replaces goBack and receives the page's root view.
            backListener.onClick(getView());
        } else {
            super.onBack();
        }
    }
}
