/*
 * Base for pay screens: inflates a shared frame layout and, when given a non-zero content layout
 * id, inflates that layout into the frame's containerLayout. goBack closes the host when one is
 * attached.
 */
package com.zallarix.zmgamesdk.account.view;

import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zallarix.zmgamesdk.R;

public class PayBaseView extends BaseView {
	
	@LayoutRes
	private int contentLayoutId = 0;
	private static final int layoutId = R.layout.view_pay_base_view;

	PayBaseView(@LayoutRes int contentLayoutId) {
		super(layoutId);
		this.contentLayoutId = contentLayoutId;
	}

	@Override
	public View createView(@NonNull LayoutInflater inflater,@NonNull ViewGroup container) {
		super.createView(inflater, container);
		// A zero id means no content layout, and the bare frame is returned.
		if (this.contentLayoutId != 0) {
			RelativeLayout containerLayout = (RelativeLayout) findViewById(R.id.containerLayout);
			inflater.inflate(this.contentLayoutId, containerLayout);
		}
		return this.getView();
	}

	
	
    protected void goBack() {
        // Without a host, goBack does nothing.
        if (this.getHost() != null) {
        	this.getHost().close();
        }
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public void onShow() {
        super.onShow();
    }
}
