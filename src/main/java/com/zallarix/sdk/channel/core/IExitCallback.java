package com.zallarix.sdk.channel.core;

/**
 * The result is always null: T is Void, left generic like IPayCallback.
 */
public interface IExitCallback<T> extends IBaseCallback<T>
{

}
