/*
 * Result for requests that return no data; its type is 0, which no ResponseType constant uses.
 */
package com.zallarix.zmgamesdk.lobby.response;

/**
 * 没有数据返回
 *
 */
@SuppressWarnings("WeakerAccess")
public class NoResponse extends BaseResponse {
  
  public NoResponse() {
    super(0);
  }
}
