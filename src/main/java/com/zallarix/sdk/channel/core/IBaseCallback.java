/*
 * Success-or-failure callback extended by the pay, exit, logout, upload and getInfo callbacks.
 */
package com.zallarix.sdk.channel.core;

public interface IBaseCallback<T>
{
    void onSuccess(T result);
    void onFail(int errorCode, String errorMsg);
}
