/*
 * Shows a confirm-only dialog after the account is kicked out. The confirm click asks the host to
 * dismiss the dialog and then passes the click to the caller's listener.
 */
package com.zallarix.zmgamesdk.account.task;

import android.view.LayoutInflater;
import android.view.View;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.core.misc.DebugLog;
import com.zallarix.zmgamesdk.widget.dialog.BaseView;

public class KickOutReloginView extends BaseView {
	private final static int layoutId = R.layout.widget_kick_out_relogin_check;

	private View.OnClickListener listener = null;

	public KickOutReloginView(View.OnClickListener listener) {
		super(layoutId);
		this.listener = listener;
	}

	@Override
	protected View createView(LayoutInflater inflater) {
		super.createView(inflater);
		
		findViewById(R.id.confirmTv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                DebugLog.info("acctKickoutView, click");
				// Dismissal is requested before the listener runs. The listener is not cleared, so
				// every click reaches it.
				getCallback().onDismissRequested();
				if( null != listener ){
					listener.onClick(view);
				}
			}
		});
		return getRootView();
	}
}
