/*
 * Declares the native callback that receives an HTTP status code and response bytes.
 */
package com.selrarix.http_client;

class HttpClientNative
{
	public static native void setResponse(long nativeInstance, int responseCode, byte[] data);
}
