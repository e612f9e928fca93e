/*
 * Base for responses read from an Android Bundle; fromBundle fills the error code, message, openid
 * and platform ID, taking the platform ID key from ZmKeys.Keys.
 */
package com.zallarix.zm.api;

import android.os.Bundle;

import com.zallarix.zm.config.ZmKeys;

public abstract class BaseResponse2
{
	public int errorCode = 0;
	
	public String errorMessage ="";

	public String openid = "";
	
	public String platformId = "";
	
	public void fromBundle(Bundle bundle) {
		// A missing int key gives 0 and missing string keys give null, replacing the empty
		// defaults.
		this.errorCode = bundle.getInt("_zmapi_baseresp_error_code");
		this.errorMessage = bundle.getString("_zmapi_baseresp_errstr");
		this.openid = bundle.getString("_zmapi_baseresp_openid");
		this.platformId = bundle.getString(ZmKeys.Keys.platformIdKey);
	}
	
	public abstract int getType();
	
}
