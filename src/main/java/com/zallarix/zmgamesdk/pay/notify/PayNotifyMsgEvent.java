/*
 * Notify event under sub id 1 that carries a kind, an amount, a count and a label, all set
 * together by create.
 */
package com.zallarix.zmgamesdk.pay.notify;

import android.text.TextUtils;

public class PayNotifyMsgEvent extends PayNotifyBaseEvent
{
	private int kind = -1;
	
	private int amount = -1;
	
	private int count = -1;
	
	private String label = null;
	
	public static PayNotifyMsgEvent create(int kind, int amount, int count, String label)
	{
		PayNotifyMsgEvent event = new PayNotifyMsgEvent();
		
		event.kind  = kind;
		
		event.amount= amount;
		
		event.count = count;
		
		event.label = label;
		
		return event;
	}
	
	private PayNotifyMsgEvent()
	{
		super(1);
	}
	
	public int getKind()
	{
	    return kind;
	}

	public int getCount()
	{
	    return count;
	}
	
	public int getAmount()
	{
		return amount;
	}
	
	public String getLabel()
	{
		// A null or empty label reads as an empty string, while the int getters return exactly
		// what create received.
		return TextUtils.isEmpty(label) ? "" : label;
	}
}
