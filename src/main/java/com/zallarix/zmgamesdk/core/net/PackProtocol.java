/*
 * Pairs a packet's command number with its body bytes; toString shows cmd and body length.
 */
package com.zallarix.zmgamesdk.core.net;

class PackProtocol {
    public int cmd = 0;// 协议起始两字节
    public byte[] body = null;// 真正包体数据

    @Override
    public String toString() {
        return "PackProtocol{" + cmd + ", length: " + (body == null ? 0 : body.length) + "}";
    }
}
