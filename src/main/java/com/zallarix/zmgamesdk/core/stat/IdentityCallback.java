/*
 * Receives either the resolved identity string or an error code and message.
 */
package com.zallarix.zmgamesdk.core.stat;

public interface IdentityCallback {

    void onSuccess(String identity);

    void onError(int errorCode, String message);

}
