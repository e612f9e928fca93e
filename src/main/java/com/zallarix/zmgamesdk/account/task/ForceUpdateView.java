/*
 * Shows a forced-update dialog whose only wired button forwards its click to the caller's
 * listener. The click does not request dismissal, so the dialog stays up until the caller closes
 * it.
 */
package com.zallarix.zmgamesdk.account.task;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.core.misc.DebugLog;
import com.zallarix.zmgamesdk.widget.dialog.BaseView;

public class ForceUpdateView extends BaseView {
	private final static int layoutId = R.layout.widget_force_update;

	private View.OnClickListener listener = null;

	public ForceUpdateView(View.OnClickListener listener) {
		super(layoutId);
		this.listener = listener;
	}

	@Override
	protected View createView(LayoutInflater inflater) {
		super.createView(inflater);
		
		((TextView)findViewById(R.id.updateTv)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                // No dismissal here, unlike the other views in this package. The update choice
                // cannot be escaped from this button.
                DebugLog.info("forceUpdateView, update");
				// A null listener makes the button only log.
				if( null != listener ){
					listener.onClick(view);
				}
			}
		});
        return getRootView();
	}
}
