package com.zallarix.zm.api;

import android.os.Bundle;

public abstract class BaseResponse2
{
	public int errorCode = 0;
	
	public String errorMessage ="";

	public String openid = "";
	
	public String platformId = "";
	
	/**
	 * Missing keys give 0 for errorCode and null for the strings, which replaces the empty
	 * defaults.
	 */
	public void fromBundle(Bundle bundle) {
		this.errorCode = bundle.getInt("_zmapi_baseresp_error_code");
		this.errorMessage = bundle.getString("_zmapi_baseresp_errstr");
		this.openid = bundle.getString("_zmapi_baseresp_openid");
		// the field's current value is used as the bundle key
		this.platformId = bundle.getString(this.platformId);
	}
	
	public abstract int getType();
	
}
