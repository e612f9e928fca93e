package com.zallarix.sdk.channel.core;

/**
 * The result is always null, as the type is Void.
 */
public interface IExitCallback extends IBaseCallback<Void>
{

}
