/*
 * Jump event with no payload, using parent group 5 and sub id 1, built only through create.
 */
package com.zallarix.zmgamesdk.event.share;

import com.zallarix.zmgamesdk.pay.view.ViewJumpEvent;

public class PaySignalEvent extends ViewJumpEvent
{
	public static PaySignalEvent create()
    {
        return new PaySignalEvent(1);
    }

    private PaySignalEvent(int subId)
    {
        super(5, subId);
    }
}
