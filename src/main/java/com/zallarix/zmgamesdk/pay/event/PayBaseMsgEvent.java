/*
 * Base for payment message events. It fixes group id 10004, lets subclasses pick the sub id, and
 * prints the sub code in toString.
 */
package com.zallarix.zmgamesdk.pay.event;

import com.zallarix.zmgamesdk.account.event.SubSimpleEvent;

public class PayBaseMsgEvent extends SubSimpleEvent
{
    protected PayBaseMsgEvent(int subId)
    {
        super(10004, subId);
    }
    
    @Override
    public String toString()
    {
        return "PayBaseMsgEvent subId:" + getSubCode();
    }
}
