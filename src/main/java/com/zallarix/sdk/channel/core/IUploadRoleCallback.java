package com.zallarix.sdk.channel.core;

/**
 * Success carries no value; the role data goes in as a JSON string.
 */
public interface IUploadRoleCallback extends IBaseCallback<Void>
{

}
