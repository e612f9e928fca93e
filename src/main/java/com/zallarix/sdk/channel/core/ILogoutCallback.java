package com.zallarix.sdk.channel.core;

/**
 * Success carries no value; unsupported channels fail with UNSUPPORTED_OPERATION.
 */
public interface ILogoutCallback extends IBaseCallback<Void>
{

}
