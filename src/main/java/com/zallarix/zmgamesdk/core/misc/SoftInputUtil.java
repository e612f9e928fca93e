/*
 * Hides the soft keyboard for a view, or forces it to show. If the context or view is null it only
 * logs a warning and returns. Any exception is logged, not thrown.
 */
package com.zallarix.zmgamesdk.core.misc;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zallarix.zmgamesdk.core.misc.log.Logger;

public class SoftInputUtil {

	public static void hideSoftInput(Context act, View view) {
		if (act == null || view == null) {
			Logger.warn("SoftInputUtil, close, warning, act: " + act + ", view: " + view);
			return;
		}
		
		try {
			view.clearFocus();
			InputMethodManager mInputMethodManager = (InputMethodManager) act
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		} catch (Exception e) {
			Logger.error("SoftInputUtil, close, error, e: " + e.getMessage());
		}
	}
	
	public static void showSoftInput2(Context act, View view) {
		if (act == null || view == null) {
			Logger.warn("SoftInputUtil, show, warning, act: " + act + ", view: " + view);
			return;
		}
		
		try {
			// The view is made focusable in touch mode and focused first, because showSoftInput
			// works on the focused view.
			view.setFocusableInTouchMode(true);
			view.requestFocus();

			InputMethodManager mInputMethodManager = (InputMethodManager) act
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			mInputMethodManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
		} catch (Exception e) {
			Logger.error("SoftInputUtil, show, error, e: " + e.getMessage());
		}
	}

}
