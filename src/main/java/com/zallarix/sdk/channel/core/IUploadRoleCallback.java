package com.zallarix.sdk.channel.core;

/**
 * Success carries no value (T is Void); the role data goes in as a JSON string.
 */
public interface IUploadRoleCallback<T> extends IBaseCallback<T>
{

}
