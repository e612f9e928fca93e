/*
 * Jump event that carries a title and a body text. It can be built only through create, which
 * fixes the sub id at 2 under the parent's group 4.
 */
package com.zallarix.zmgamesdk.event.faq;

import android.text.TextUtils;

import com.zallarix.zmgamesdk.pay.view.ViewJumpEvent;

public class PayTextEvent extends ViewJumpEvent
{
    private String title = null;
	
	private String content = null;
    
    public static PayTextEvent create(String title, String content)
    {
        return new PayTextEvent(2, title, content);
    }
    
	private PayTextEvent(int subId, String title, String content)
    {
        super(4, subId);
        
        this.title  = title;
		
		this.content= content;
    }
    
	public String getTitle()
    {
        // Null and empty values both come back as an empty string, so neither getter ever returns
        // null.
        return TextUtils.isEmpty(title) ? "" : title;
    }
	
	public String getContent()
    {
        return TextUtils.isEmpty(content) ? "" : content;
    }
}
