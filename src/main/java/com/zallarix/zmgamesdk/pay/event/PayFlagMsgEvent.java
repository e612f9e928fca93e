/*
 * Payment message that carries one boolean under sub id 2; create sets the flag on a new instance
 * after the private constructor runs.
 */
package com.zallarix.zmgamesdk.pay.event;

public class PayFlagMsgEvent extends PayBaseMsgEvent
{
    private boolean mFlag = false;
    
    public static PayFlagMsgEvent create(boolean flag)
    {
        PayFlagMsgEvent event = new PayFlagMsgEvent();
        
        event.mFlag = flag;
        
        return event;
    }
    
    private PayFlagMsgEvent()
    {
        super(2);
    }
    
    public boolean isFlag()
    {
        return mFlag;
    }
}
