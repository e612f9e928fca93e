/*
 * Asks a guest user to bind an account, using the archive dialog layout. createView sets the title
 * and hint and shows a second hint line. The left side closes. The right side starts the account
 * dispatcher's bind flow with no result listener and closes the dialog at once, without waiting
 * for the bind outcome.
 */
package com.zallarix.zmgamesdk.account.view;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.account.callback2.ResultListener;

/**
 * 游客绑定账号提示界面
 */
public class TouristBindView extends ArchiveBaseView{

    /**
     * Same layout as ArchiveNetMobileView. It also supplies the tv_hint_two view bound below.
     */
    public final static int layoutId = R.layout.sdk_archive_net_mobile;

    private TextView hintTwoText;

    public static TouristBindView newInstance() {
        return new TouristBindView();
    }

    public TouristBindView() {
        super(layoutId);
    }

    @Override
    public View createView(@NonNull LayoutInflater inflater, @NonNull ViewGroup group) {
        super.createView(inflater, group);
        this.hintTwoText = (TextView) this.findViewById(R.id.tv_hint_two);

        this.titleView.setText(getString(R.string.archive_hint_title));
        this.hintView.setText(R.string.archive_for_tourists_hint);
        this.hintTwoText.setVisibility(View.VISIBLE);
        this.hintTwoText.setText(R.string.archive_now_bind);

        this.leftContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        this.rightContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The cast makes null pick the ResultListener overload. No listener is passed, so
               // nothing here hears the bind result.
               ZMGameSDK.defaultSDK().getAccountDispatcherInstance().bindAccount((ResultListener) null);
                dismiss();
            }
        });

        return getView();
    }
}
