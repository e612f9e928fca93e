/*
 * Callback for getInfo, whose success result is a String.
 */
package com.zallarix.sdk.channel.core;

public interface IGetInfoCallback extends  IBaseCallback<String>
{

}
