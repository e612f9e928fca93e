package com.zallarix.zmgamesdk.core.net;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.MessageHandler;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.protocol.audio.HeartbeatProtocol;
import com.zallarix.zmgamesdk.core.protocol.audio.AudioProtocol;
import com.zallarixCC2.jni.CCJNI;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Locale;

/**
 * One TCP link to a node server. pollOnce drives it: it sends packets queued in the
 * AudioProtocolHandler and hands received bytes back to it for parsing.
 */
public class NodeServerConnection2 {
	/**
	 * Shared by every instance and created once, on the first getJni call.
	 */
	private static CCJNI jni = null;
	
	private SDKCore app = null;
	/**
	 * PacketReader
	 */
	private PacketReader buffer = null;
	private Socket socket = null;
	private InputStream input = null; // inputStream from socket (server->client)
	private OutputStream output = null; // outputStream from socket (client->server)
	private AudioProtocolHandler audioHandler = null;
	private boolean connected = false;
	private boolean netDown = true;
	private boolean pendingConnectNotify = false;
	/**
	 * HeartbeatProtocol (0x102)
	 */
	private HeartbeatProtocol heartbeat = null;
	private int idleCount = 0; // counter for heartbeat
	private MessageHandler handler = null;
	private boolean disconnectNotified = false;
	private int lastCmd = 0;

	public NodeServerConnection2(SDKCore app) {
		socket = null;
		audioHandler = new AudioProtocolHandler();
		buffer = new PacketReader(getJni());

		this.app = app;

		handler = new MessageHandler();
		// Ignores msg, so it reacts to both messages pollOnce sends. It stops all playback, wakes
		// any AudioProtocol wait, then stops recording.
		handler.setCallback(new MessageHandler.MessageCallback() {
			@Override
			public void handleMessage(int msg, int periodCount, Object userData) {
				NodeServerConnection2.this.app.getAudioPlayer().stopAll();
				AudioProtocol.interruptWait();
				NodeServerConnection2.this.app.getAudioPlayer().getRecordManager().stop();
			}
		});
		handler.setCallback(new MessageHandler.MessageCallback() {
			@Override
			public void handleMessage(int msg, int periodCount, Object userData) {

			}
		});

	}
	
	public static synchronized CCJNI getJni() {
		if(jni == null) {
			jni = new CCJNI();
		}
		return jni;
	}

	public AudioProtocolHandler getAudioHandler() {
		return audioHandler;
	}

	/**
	 * 连接的服务器
	 *
	 * @param host
	 * @param port
	 */
	public synchronized boolean connect(String host, int port) {
		boolean result = false;
		try {
			socket = new Socket();
			InetSocketAddress socketAddress = new InetSocketAddress(host, port); // 用host 连接
			// Waits at most 3000 ms. A timeout is an IOException and lands in the second catch.
			socket.connect(socketAddress, 3000); // 超时时间为3000
		} catch (UnknownHostException e1) {
			e1.printStackTrace();
			Logger.error("CCNodeServerRTV 语音连接 socket连接失败 网络错误UnknownHostException " + host);
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
			return result;
		} catch (IOException e1) {
			Logger.error("CCNodeServerRTV 网络IO错误 " + host);
			e1.printStackTrace();

			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
			return result;
		}

		try {
			input = this.socket.getInputStream();
			output = this.socket.getOutputStream();
		} catch (IOException e) {
			Logger.debug("RTV CCNodeServerRTV 网络IO错误 " + host);
			e.printStackTrace();
			return result;
		}
		if (socket != null && socket.isConnected()) {
			Logger.debug("RTV 连接 Node sever  成功");
			netDown = false;
			connected = true;
			//需求发送心跳包用的到heartbeat
			pendingConnectNotify = true;
			// Rule: id 0x102 must be registered as a HeartbeatProtocol before connecting,
			// because pollOnce calls heartbeat with no null check.
			heartbeat = (HeartbeatProtocol) audioHandler.getProtocol(0x102);
			
			result = true;
		} else {
			Logger.error("CCNodeServerRTV 连接 Node sever失败");
		}
		return result;
	}

	/**
	 * 语音连接 断开连接
	 */
	public synchronized void disconnect() {
		// Cleared first. pollOnce returns false from now on until connect succeeds again.
		connected = false;
		app.getAudioNetThread().stop();

		Logger.info("CCNodeServerRTV disconnect");

		// An IOException from one close skips the later closes, but the resets below still run.
		try {
			if (socket != null) {
				socket.close();
				socket = null;
			}
			if (output != null) {
				output.close();
				output = null;
			}
			if (input != null) {
				input.close();
				input = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		audioHandler.reset();
		buffer.reset();
		netDown = true;
		Logger.error("CCNodeServerRTV m_isNetDown=true  1");
		pendingConnectNotify = false;

		Logger.debug("RTV CCNodeServerRTV 语音连接 已断开连接且断开成功");
	}

	/**
	 * 语音连接 通信返回 网络状态
	 *
	 * @return true 网络已连接, false 网络未连接
	 */
	public synchronized boolean isConnected() {
		boolean result = false;
		// netDown wins over the socket state, so a link marked down reads as disconnected even
		// while the socket is open.
		if (socket == null || netDown) {
			result = false;
		} else {
			result = socket.isConnected() && !socket.isInputShutdown() && !socket.isClosed();

			if (!result) {
				Logger.debug(String.format(Locale.US, "CCNodeServer isConnected? %b, %b, %b", socket.isConnected(), !socket.isInputShutdown(), !socket.isClosed()));
			}
		}
		return result;
	}

	/**
	 * 返回是否 发送成功
	 *
	 * @param buf 发送的数据包
	 * @return 发送协议是否成功
	 */
	private boolean sendPacket(PacketWriter buf) {
		boolean result = false;
		if (!isConnected()) {
			Logger.debug("Audio 语音连接 发送 cmd 0x" + Integer.toHexString(buf.getCmd()) + "失败,网络不可用");
		} else {
			try {
				int cmd = buf.getCmd();
				// Logs only when the command changes, so a run of the same command logs once.
				if (lastCmd != cmd) {
					Logger.debug("Audio 语音连接 发送 cmd 0x" + Integer.toHexString(cmd) + ". threadID = " + Thread.currentThread().getId());
					lastCmd = cmd;
				}

				output.write(buf.getBuffer(), 0, buf.getLength());
				output.flush();

				result = true;
			} catch (IOException e) {
				e.printStackTrace();
				Logger.debug("Audio 语音连接 向服务器发送协议失败 ：" + " message=" + e.getMessage() + " 发送 cmd 0x" + Integer.toHexString(buf.getCmd()) + "失败");
			}
		}
		return result;
	}

	/**
	 * Main network loop.
	 *
	 * @param netStateMonitor
	 * @return if it did something or not (packet received).
	 */
	public synchronized boolean pollOnce(NetStateMonitor netStateMonitor) {
		// Order per poll: stop if closed, report a down link once, send at most one packet, then
		// either idle-check or read and parse.
		boolean result = false;

		if (!connected) {
			Logger.debug("Audio CCNodeServer 关闭");
			return result;
		}
		try {
			// Skip everything if we are here after a network failure.
			if (netDown) {
				Logger.debug("RTV 网络不可用...");
				// Message 0 goes out only once per down period. The flag is cleared below
				// once the link is up.
				if (!disconnectNotified) {
					handler.sendMessage(0, 0, 0, null);
					disconnectNotified = true;
				}
				return result;
			}

			disconnectNotified = false; // Reset disconnect notice

			// Null can also mean audioHandler held a packet back, so nothing is sent this poll.
			PacketWriter buf = audioHandler.dequeue(); //取出需要发出的协议
			if (buf != null) {
				if (!sendPacket(buf)) {
					netDown = true;
					Logger.error("CCNodeServerRTV m_isNetDown=true  2");
					return result;
				}
			}

			// See if there is anything to receive, if not - zZzZzZzZz...
			//只发送心跳包
			if (input.available() <= 0) {
				// Post-increment: the test sees 256 once every 257 idle polls, then the counter
				// restarts at 0. Polls that read data neither advance nor reset it.
				if (idleCount++ == 256) {
					idleCount = 0; // reset

					// In case of network failure, send a heartbeat to see
					// if any socket exception is thrown.
					if (heartbeat.isNetworkDown()) {
						netDown = true;
						Logger.error("CCNodeServerRTV m_isNetDown=true  3");

						return result;
					}
					heartbeat.sendRequest(); //发送心跳包
				}
				if (!isConnected()) {
					netDown = true;
					Logger.error("CCNodeServerRTV m_isNetDown=true  4");
					return result;
				}
				// The monitor's verdict marks the link down, but this poll still returns normally.
				if (netStateMonitor.hasNetChanged()) {
					netDown = true;
					Logger.error("CCNodeServerRTV m_isNetDown=true  5");
				}
				return result;
			}

			buffer.readFrom(input); //读取协议

			// Any received bytes count as heartbeat activity, not only 0x102 replies.
			heartbeat.resetPending(); //接收到心跳包的数量
			if (pendingConnectNotify) {
				handler.sendMessage(1, 0, 0, null);
				pendingConnectNotify = false;
			}
		} catch (IOException e) {
			e.printStackTrace();

			netDown = true;
			Logger.error("CCNodeServerRTV m_isNetDown=true  6");
			return result;
		}
		// Runs only after a read. Returns true when at least one registered packet was found.
		result = audioHandler.parse(buffer);
		return result;
	}

	/**
	 * Not synchronized. Stops at the first null from dequeue or the first failed send. The failed
	 * packet is already dequeued, and netDown is left as it was.
	 */
	public void flushQueue() {
		PacketWriter buf = audioHandler.dequeue();
		while (buf != null && sendPacket(buf)) {
			buf = audioHandler.dequeue();
		}
	}

	/**
	 * 语音 注册 协议
	 *
	 * @param audioProtocol
	 */
	public synchronized void registerProtocol(AudioProtocol audioProtocol) {
		audioHandler.registerProtocol(audioProtocol);
	}
}
