/*
 * Holds shared mutable string constants such as Bundle keys; BaseResponse2 reads platformIdKey
 * when filling its platform ID.
 */
package com.zallarix.zm.config;

public interface ZmKeys
{
	public static class Keys
	{
		public static String jumpArgKey = "zm_jump_arg";
		public static String tokenKey = "zm_token_key";
		public static String platformIdKey = "platformId";
		public static String platformName = "zhanmeng";
		public static String tokenAction = "com.zallarix.implayer.sdk.openapi.token";
	}

}
