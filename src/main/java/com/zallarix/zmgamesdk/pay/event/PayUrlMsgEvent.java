/*
 * Payment message under sub id 1 that carries a URL and a sub type, both set by create. The
 * getters return them unchanged, so the URL may be null.
 */
package com.zallarix.zmgamesdk.pay.event;

public class PayUrlMsgEvent extends PayBaseMsgEvent
{
    private String mUrl = null;
    
    private int mSubType = -1;
    
    public static PayUrlMsgEvent create(String url, int subType)
    {
        PayUrlMsgEvent event = new PayUrlMsgEvent();
        
        event.mUrl = url;
        
        event.mSubType = subType;
        
        return event;
    }
    
    private PayUrlMsgEvent()
    {
        super(1);
    }
    
    public String getUrl()
    {
        return mUrl;
    }
    
    public int getSubType()
    {
        return mSubType;
    }
}
