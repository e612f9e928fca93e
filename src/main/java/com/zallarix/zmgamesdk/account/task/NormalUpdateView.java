/*
 * Shows an optional-update dialog with cancel and update buttons, each forwarding its click to its
 * own listener. Cancel notifies and then dismisses. Update notifies but leaves the dialog open, so
 * closing it after an update is up to the caller.
 */
package com.zallarix.zmgamesdk.account.task;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.core.misc.DebugLog;
import com.zallarix.zmgamesdk.widget.dialog.BaseView;

public class NormalUpdateView extends BaseView {
	private final static int layoutId = R.layout.widget_normal_update;

	private View.OnClickListener updateListener = null;
	/**
	 * Either listener may be null. The matching button then skips the notification but keeps its
	 * dismissal behaviour.
	 */
	private View.OnClickListener cancelListener = null;

	public NormalUpdateView(View.OnClickListener updateListener, View.OnClickListener cancelListener) {
		super(layoutId);
		this.updateListener = updateListener;
		this.cancelListener = cancelListener;
	}

	@Override
	protected View createView(LayoutInflater inflater) {
		super.createView(inflater);

		((TextView)findViewById(R.id.cancelTv)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                DebugLog.info("normalUpdateView, cancel");
				if( null != cancelListener ){
					cancelListener.onClick(view);
				}
				// Dismissal comes after the cancel listener, so that listener runs while the
				// dialog is still showing.
				getCallback().onDismissRequested();
			}
		});
		
		((TextView)findViewById(R.id.updateTv)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                DebugLog.info("normalUpdateView, confirm");
				// Unlike cancel, update never requests dismissal.
				if( null != updateListener ){
					updateListener.onClick(view);
				}
			}
		});

      return getRootView();
	}
}
