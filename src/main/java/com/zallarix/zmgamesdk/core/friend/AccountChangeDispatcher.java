/*
 * Tears down the friend UI and SDK state on an account change. destroyView tells the float menu's
 * panel to handle the change, destroyData calls the core's onDestroy, and destroyAll runs both
 * with the view step first.
 */
package com.zallarix.zmgamesdk.core.friend;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.widget.floatmenu.FloatMenuManager;

public class AccountChangeDispatcher
{
	public static void destroyView()
	{
		Logger.debug("AccountChangeDispatcher onViewDestroy");

		FloatMenuManager.getInstance().getMenuPanel().handleAccountChange();
	}

	public static void destroyData()
	{
		Logger.debug("AccountChangeDispatcher onDataDestroy");

		SDKCore.getInstance().onDestroy();
	}

	public static void destroyAll()
	{
		// The view step runs first, while the core state the panel may still read has not yet been
		// destroyed.
		destroyView();
		destroyData();
	}
}
