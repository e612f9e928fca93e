/*
 * Payment message that carries a token string under sub id 4.
 */
package com.zallarix.zmgamesdk.pay.event;

public class PayTokenMsgEvent extends PayBaseMsgEvent
{
    /**
     * create always replaces this default with its argument, even when the argument is null.
     */
    private String mToken = "2";
    
    public static PayTokenMsgEvent create(String token)
    {
        PayTokenMsgEvent event = new PayTokenMsgEvent();
        
        event.mToken = token;
        
        return event;
    }
    
    private PayTokenMsgEvent()
    {
        super(4);
    }
    
    public String getToken()
    {
        return mToken;
    }
}
