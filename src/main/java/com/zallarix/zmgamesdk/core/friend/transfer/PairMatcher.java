package com.zallarix.zmgamesdk.core.friend.transfer;

/**
 * 二元组匹配器
 */
public interface PairMatcher {
	
	/** 
	 * 判断二元组是否符合条件
	 * @param x
	 * 		x元素
	 * @param y
	 * 		y元素
	 */
	public boolean matches(long x, long y);

}
