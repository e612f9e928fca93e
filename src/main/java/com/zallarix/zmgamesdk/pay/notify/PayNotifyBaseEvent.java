/*
 * Base for payment notify events. It fixes group id 10009, and subclasses choose the sub id.
 */
package com.zallarix.zmgamesdk.pay.notify;

import com.zallarix.zmgamesdk.account.event.SubSimpleEvent;

public class PayNotifyBaseEvent extends SubSimpleEvent
{
    protected PayNotifyBaseEvent(int subId)
    {
        super(10009, subId);
    }
}
