/*
 * Game data message holding the sender uid, a client time, a server time, the payload bytes and a
 * CRC value, all set once by the constructor.
 */
package com.zallarix.zmgamesdk.lobby.response;

/**
 * 同步数据
 *
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class UdpDataResponse extends BaseResponse {
  
  private int senderUid = 0;
  private int cliTime = 0;
  private int serTime = 0;
  private byte[] data = null;
  private int crcValue = 0;
  
  public UdpDataResponse(int senderUid, int cliTime, int serTime, byte[] data, int crc) {
    super(ResponseType.UDP_DATA);
    
    this.senderUid = senderUid;
    this.cliTime = cliTime;
    this.serTime = serTime;
    this.data = data;
    this.crcValue = crc;
  }
  
  public int getSenderUid() {
    return senderUid;
  }
  
  public int getCliTime() {
    return cliTime;
  }
  
  public int getSerTime() {
    return serTime;
  }
  
  // Returns the stored array itself, not a copy, so writes to it change this response's payload.
  public byte[] getData() {
    return data;
  }
  
  public int getCrcValue() {
    return crcValue;
  }
  
  
}
