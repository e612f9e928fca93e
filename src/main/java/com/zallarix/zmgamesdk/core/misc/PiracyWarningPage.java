/*
 * Full-screen page that shows a piracy hint view, with a message and a download URL, inside a
 * ViewContainer. The text and URL are set before the page is created. Closing the container
 * finishes the page. Destroying the page closes the container and marks SdkSessionManager as not
 * ready.
 */
package com.zallarix.zmgamesdk.core.misc;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.account.view.OnContainerCloseListener;
import com.zallarix.zmgamesdk.account.view.PirateHintView;
import com.zallarix.zmgamesdk.account.view.ViewContainer;
import com.zallarix.zmgamesdk.core.page.BasePage;

public class PiracyWarningPage extends BasePage implements OnContainerCloseListener {

	private ViewContainer controller = null;
	private String warningText;
	private String url;
	private int mode;

	public static PiracyWarningPage create() {
		return new PiracyWarningPage();
	}
	
	@Override
	protected boolean isDialogStyle() {
		return false;
	}

	public void setWarningText(String warningText) {
		this.warningText = warningText;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	protected void onCreate(@NonNull Activity act) {
		super.onCreate(act);

		PirateHintView v = PirateHintView.create(this);

		// In mode 1 the caller's text and URL are replaced by the string resource and a fixed
		// service address. In any other mode the values from the setters are shown as given.
		if(mode == 1) {
			warningText = getString(R.string.piracy_warning);
			url = "https://service.example";
		}
		v.setHintMessage(warningText);
		v.setDownloadUrl(url);

        controller = ViewContainer.open(act, v, this);
        View container = controller.getRootView();
        setContentView(container);
    }

	@Override
	protected void onDestroy() {
        controller.close();
        controller = null;
        
        super.onDestroy();
        
        SdkSessionManager.getInstance().setReady(false);
    }

	@Override
	public void onContainerClosed() {
		finish();
	}
}
