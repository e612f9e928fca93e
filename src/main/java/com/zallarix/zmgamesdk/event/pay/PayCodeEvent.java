/*
 * Jump event in parent group 2 that carries a code, a message and a count, with the sub type
 * chosen by the caller of create.
 */
package com.zallarix.zmgamesdk.event.pay;

import android.text.TextUtils;

import com.zallarix.zmgamesdk.pay.view.ViewJumpEvent;

public class PayCodeEvent extends ViewJumpEvent
{
	/**
	 * These defaults are never seen, because the only constructor sets all three fields from
	 * create's arguments.
	 */
	private int code = -1;

    private String message = null;
	
	private int count = -1;
    
    public static PayCodeEvent create(int subType, int code, String message, int count)
    {
        // A null or empty message yields no event at all, so callers must check the result of
        // create for null before posting it.
        return TextUtils.isEmpty(message) ? null : new PayCodeEvent(subType, code, message, count);
    }
    
	private PayCodeEvent(int subType, int code, String message, int count)
    {
        super(2, subType);
        
        this.code   = code;
		
        this.message= message;
        
        this.count  = count;
    }
	
	public int getCode()
    {
        return code;
    }
	
	public String getMessage()
    {
        return message; 
    }
    
    public int getCount()
    {
        return count;
    }
}
