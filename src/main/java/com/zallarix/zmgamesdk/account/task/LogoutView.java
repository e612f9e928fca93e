/*
 * Shows a message chosen by resource id and, on confirm, dismisses the dialog and starts a game
 * logout through AccountDispatcher. No caller callback is involved, so the outcome is not reported
 * back from this view.
 */
package com.zallarix.zmgamesdk.account.task;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.account.AccountDispatcher;
import com.zallarix.zmgamesdk.widget.dialog.BaseView;

public class LogoutView extends BaseView {
	private final static int layoutId = R.layout.widget_logout;
	private int messageResId;

	public LogoutView(int messageResId) {
		super(layoutId);
		// Must be a valid string resource id, because createView passes it straight to
		// TextView.setText.
		this.messageResId = messageResId;
	}
	
	@Override
	protected View createView(LayoutInflater inflater) {
		super.createView(inflater);

		((TextView)findViewById(R.id.hintTv)).setText(this.messageResId);
		
		((TextView)findViewById(R.id.confirmTv)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getCallback().onDismissRequested();
				// The returned instance is discarded. The call runs only for whatever getInstance
				// does with the SDK's current activity, before the static logout call below.
				AccountDispatcher.getInstance(ZMGameSDK.defaultSDK().getActivity());
				// Casting null to DoneListener picks the overload that takes a DoneListener, so
				// the logout runs with no completion listener.
				AccountDispatcher.onGameLogout((AccountDispatcher.DoneListener) null);
			}
		});
		
        return getRootView();
	}
}
