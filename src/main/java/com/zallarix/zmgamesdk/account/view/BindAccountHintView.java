/*
 * Shows a confirmation popup with the account text passed to create, plus cancel and confirm
 * buttons. Both buttons close the host. Confirm then asks AccountDispatcher, built with the SDK's
 * default activity, to bind the account with this view as the ResultListener. Widget lookups and
 * click wiring happen in createView after the base class inflates the layout, so they depend on
 * that call coming first.
 */
package com.zallarix.zmgamesdk.account.view;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.account.AccountDispatcher;
import com.zallarix.zmgamesdk.account.callback2.ResultListener;
import com.zallarix.zmgamesdk.core.misc.log.Logger;

public class BindAccountHintView extends SimpleFriendView implements ResultListener {

    private static final int layoutRes = R.layout.view_bind_hint;

    private final String account;

    private TextView hintTv;
    private View cancelTv = null;
    private View confirmTv = null;


    public static BindAccountHintView create(String account) {
        return new BindAccountHintView(account);
    }

    private BindAccountHintView(String account) {
        super(layoutRes);
        this.account = account;
    }

    @Override
    public View createView(@NonNull LayoutInflater inflater, @NonNull ViewGroup root) {
        super.createView(inflater, root);

        cancelTv = findViewById2(R.id.cancelTv);
        confirmTv = findViewById2(R.id.confirmTv);

        hintTv = (TextView) findViewById2(R.id.tv_band_tip);
        hintTv.setText(account);

        // The width comes from a dimension read through the host's activity, which gives 0 if
        // setHost has not been called.
        setWidth(getDimensionPixelSize2(R.dimen.zm_sdk_window_friend_bind_account_hint_width));
        setTitle(R.string.zm_sdk_band_hint);

        setupClicks();
        return getView();
    }

    private void setupClicks() {
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.info("bindAcctHintView, cancel click");
                getHost().close();
            }
        });

        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.info("bindAcctHintView, confirm click");
                // The host is closed before binding starts, so the popup is already gone while the
                // bind request runs.
                getHost().close();
                // Only the confirm path starts binding, with this view as the result listener.
                AccountDispatcher.getInstance(ZMGameSDK.defaultSDK().getActivity()).bindAccount(BindAccountHintView.this);
            }
        });
    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onFail(int code) {

    }


}
