/*
 * Payment message with no data, always using sub id 3 under group 10004.
 */
package com.zallarix.zmgamesdk.pay.event;

public class PayEmptyMsgEvent extends PayBaseMsgEvent
{
    public static PayEmptyMsgEvent create()
    {
        return new PayEmptyMsgEvent();
    }
    
    private PayEmptyMsgEvent()
    {
        super(3);
    }
}
