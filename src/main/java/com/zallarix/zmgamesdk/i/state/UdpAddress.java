/*
 * Holds a host and port parsed from an "ip:port" string; parse is the only way to build one, and
 * toString joins them back with a colon.
 */
package com.zallarix.zmgamesdk.i.state;

public class UdpAddress {
	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	private String host = null;
	private int port = 0;

	private UdpAddress(String host, int port) {
		this.host = host;
		this.port = port;
	}

	@Override
	public String toString() {
		return host + ":" + port;
	}

	/**
	 * @param str ip:port
	 * @return UdpAddress
	 */
	public static UdpAddress parse(String str) {
		UdpAddress udpAddress = null;
		try {
			String[] slice = str.split(":");
			if (slice.length == 2) {
				String host = slice[0].trim().replaceAll("\t", "");
				int port = Integer.parseInt(slice[1]);
				udpAddress = new UdpAddress(host, port);
			}
		} catch (Exception e) {
			//ignore
		}
		return udpAddress;
	}
}
