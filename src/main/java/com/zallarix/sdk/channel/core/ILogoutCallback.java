package com.zallarix.sdk.channel.core;

/**
 * Success carries no value (T is Void); unsupported channels fail with UNSUPPORTED_OPERATION.
 */
public interface ILogoutCallback<T> extends IBaseCallback<T>
{

}
