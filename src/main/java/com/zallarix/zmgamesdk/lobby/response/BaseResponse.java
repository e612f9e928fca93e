/*
 * Abstract base for lobby server responses. Each subclass fixes its kind through the constructor.
 * The result code starts at -1 until a markAs method sets OK, FAIL or TIMEOUT, and those methods
 * return this so they can be chained after construction.
 */
package com.zallarix.zmgamesdk.lobby.response;

/**
 * 服务器请求返回数据基类
 *
 */
@SuppressWarnings("unused")
public abstract class BaseResponse {
  
  public static final int OK = 0;
  public static final int FAIL = 1;
  public static final int TIMEOUT = 2;
  
  private int type = OK;
  /**
   * -1 matches none of OK, FAIL or TIMEOUT, so a response that was never marked keeps a code
   * outside all three.
   */
  private int retCode = -1;
  private int seq = 0;
  private String description = null;
  
  
  BaseResponse(int responseType) {
    type = responseType;
  }
  
  public BaseResponse markAsOK() {
    retCode = OK;
    return this;
  }
  
  public BaseResponse markAsFail() {
    retCode = FAIL;
    return this;
  }
  
  public BaseResponse markAsFail(String description) {
    retCode = FAIL;
    this.description = description;
    return this;
  }
  
  public BaseResponse markAsTimeout() {
    retCode = TIMEOUT;
    return this;
  }
  
  public int getType() {
    return type;
  }
  
  public int getRetCode() {
    return retCode;
  }
  
  public void setSeq(int seq) {
    this.seq = seq;
  }
  
  public int getSeq() {
    return seq;
  }
  
  public String getDescription() {
    return description;
  }
  
  
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("Response{");
    sb.append(type);
    sb.append(", code: ").append(retCode);
    sb.append(", desc: ").append(description);
    sb.append("}");
    return sb.toString();
  }
  
  
}
