/*
 * Base for requests written into an Android Bundle; toBundle stores the subclass's type code along
 * with the openid and transaction strings.
 */
package com.zallarix.zm.api;

import android.os.Bundle;

public abstract class BaseRequest
{
	public String openid = "";
	
	public String transaction = "";

	public void toBundle(Bundle bundle) {
		bundle.putInt("_zmapi_commend_type", getType());
		bundle.putString("_zmapi_basereq_openid", this.openid);
		bundle.putString("_zmapi_basereq_transaction", this.transaction);
	}
	
	public abstract boolean checkArgs();

	public abstract int getType();
	
}
