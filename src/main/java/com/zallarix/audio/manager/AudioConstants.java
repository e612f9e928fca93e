/*
 * Maps numeric codes to named constants for an audio engine: enums for device type, device status,
 * packet state, heartbeat state, authentication result and API result, followed by plain int
 * result and message codes and device-name strings. Every enum stores its number in m_value and
 * returns it from toString, so printing a constant shows the number, not the name. Four of the
 * enums turn an incoming int back into a constant through fromCode, which falls back to one fixed
 * constant for any code it does not list.
 */
package com.zallarix.audio.manager;

public class AudioConstants {

	/**
	 * Numbers run from 0 to 6 in declaration order, so getValue currently equals ordinal().
	 * Inserting or reordering constants keeps getValue but changes ordinal().
	 */
	public enum DeviceType {
		DEVICE_UNKNOWN(0),
		DEVICE_HEADSET(1),
		DEVICE_BLUETOOTH_HFP(2),
		DEVICE_BLUETOOTH_A2DP(3),
		DEVICE_BUILTIN_RECEIVER(4),
		DEVICE_BUILTIN_SPEAKER(5),
		DEVICE_BUILTIN_MICROPHONE(6),
		;

		/**
		 * Not final, but only the constructor assigns it, so each constant's number is fixed once
		 * created.
		 */
		private int m_value;

		DeviceType(int value) {
			this.m_value = value;
		}

		public int getValue()
		{
			return m_value;
		}

		/**
		 * DEVICE_BUILTIN_SPEAKER prints as "5". name() still yields the identifier, and
		 * Enum.valueOf(String) matches names, so it cannot parse this output.
		 */
		public String toString() {
			return String.valueOf(m_value);
		}
	}
	
	/**
	 * Codes 0–7 and 50–56 are defined, and fromCode below has a case for each of them.
	 */
	public enum DeviceStatus {
		DEVICE_OK(0),
		DEVICE_PLAY(1),
		DEVICE_CAPTURE(2),
		DEVICE_PLAY_AND_CAPTURE(3),
		DEVICE_NO_PLAYER(4),
		DEVICE_NO_MIC(5),
		DEVICE_UNPERMISSION(6),
		DEVICE_VOLUME_WRONG(7),
		DEVICE_OTHER_ERR(50),
		DEVICE_CAPTURE_IN_USE(51),
		DEVICE_PLAY_IN_USE(52),
		DEVICE_CAPTURE_CPUUSAGE_EXCEEDED(53),
		DEVICE_PLAY_CPUUSAGE_EXCEEDED(54),
		DEVICE_PLUG_IN(55),
		DEVICE_PLUG_OUT(56),
		;

		private int m_value;

		DeviceStatus(int value) {
			this.m_value = value;
		}

		public int getValue()
		{
			return m_value;
		}

		public String toString() {
			return String.valueOf(m_value);
		}

		/**
		 * Trace: 55 gives DEVICE_PLUG_IN, while 8 or 49 fall to the default and give
		 * DEVICE_UNPERMISSION. That is the same result as a genuine 6, so the return value alone
		 * cannot tell an unknown code from a permission status.
		 */
		public static DeviceStatus fromCode(int code)
		{
			// Every path through the switch reassigns this, so the default branch decides the
			// fallback; keep the two in step when changing it.
			DeviceStatus status=DEVICE_UNPERMISSION;
			switch(code) {
			case 0:
				status = DEVICE_OK;
				break;
			case 1:
				status = DEVICE_PLAY;
				break;
			case 2:
				status = DEVICE_CAPTURE;
				break;
			case 3:
				status = DEVICE_PLAY_AND_CAPTURE;
				break;
			case 4:
				status = DEVICE_NO_PLAYER;
				break;
			case 5:
				status = DEVICE_NO_MIC;
				break;
			case 6:
				status = DEVICE_UNPERMISSION;
				break;
			case 7:
				status = DEVICE_VOLUME_WRONG;
				break;
			case 50:
				status = DEVICE_OTHER_ERR;
				break;
			case 51:
				status = DEVICE_CAPTURE_IN_USE;
				break;
			case 52:
				status = DEVICE_PLAY_IN_USE;
				break;
			case 53:
				status = DEVICE_CAPTURE_CPUUSAGE_EXCEEDED;
				break;
			case 54:
				status = DEVICE_PLAY_CPUUSAGE_EXCEEDED;
				break;
			case 55:
				status = DEVICE_PLUG_IN;
				break;
			case 56:
				status = DEVICE_PLUG_OUT;
				break;
			default:
				status = DEVICE_UNPERMISSION;
				break;
			}
			return status;
		}
	}

	/**
	 * Like HeartbeatState and AuthResult, this enum has no getValue, so its number is reachable
	 * only through toString; for example, Integer.parseInt(PACKET_TX_LIMIT.toString()) gives 11.
	 */
	public enum PacketState {
		PACKET_RX_OK(1),
		PACKET_RX_TIMEOUT(2),
		PACKET_RX_FIRST(3),
		PACKET_TX_LIMIT(11),
		;

		private int m_value;

		PacketState(int value) {
			this.m_value = value;
		}

		public String toString() {
			return String.valueOf(m_value);
		}

		/**
		 * Codes 1–3 and 11 are recognized. Anything else, such as 0 or 4, becomes
		 * PACKET_RX_TIMEOUT and cannot be told apart from a real 2.
		 */
		public static PacketState fromCode(int code)
		{
			PacketState state=PACKET_RX_TIMEOUT;
			switch(code) {
			case 1:
				state = PACKET_RX_OK;
				break;
			case 2:
				state = PACKET_RX_TIMEOUT;
				break;
			case 3:
				state = PACKET_RX_FIRST;
				break;
			case 11:
				state = PACKET_TX_LIMIT;
				break;
			default:
				state = PACKET_RX_TIMEOUT;
				break;
			}
			return state;
		}
	}

	public enum HeartbeatState {
		HEARTBEAT_OVERTIME(1),
		HEARTBEAT_NORMAL(2),
		;

		private int m_value;

		HeartbeatState(int value) {
			this.m_value = value;
		}

		public String toString() {
			return String.valueOf(m_value);
		}

		/**
		 * Only 2 yields HEARTBEAT_NORMAL; 1, 0, negatives and any other int all read as
		 * HEARTBEAT_OVERTIME.
		 */
		public static HeartbeatState fromCode(int code)
		{
			HeartbeatState result=HEARTBEAT_OVERTIME;
			switch(code) {
			case 1:
				result = HEARTBEAT_OVERTIME;
				break;
			case 2:
				result = HEARTBEAT_NORMAL;
				break;
			default:
				result = HEARTBEAT_OVERTIME;
				break;
			}
			return result;
		}
	}
	
	public enum AuthResult {
		AUTH_SUCCESS(1),
		AUTH_INVALID_CHANNEL_ID(2),
		AUTH_INVALID_CHANNEL_SID(3),
		AUTH_INVALID_GAME_SID(4),
		AUTH_INVALID_PASSWORD(5),
		AUTH_FAIL(6),
		AUTH_OVERTIME(7),
		AUTH_DNSERR(8),
		AUTH_DGW_SWITCH_FAIL(9),
		;

		private int m_value;

		AuthResult(int value) {
			this.m_value = value;
		}

		public String toString() {
			return String.valueOf(m_value);
		}

		/**
		 * Codes 1–9 map one to one. Others, such as 0 or 10, return AUTH_FAIL, the same result as
		 * code 6.
		 */
		public static AuthResult fromCode(int code)
		{
			AuthResult result=AUTH_FAIL;
			switch(code) {
			case 1:
				result = AUTH_SUCCESS;
				break;
			case 2:
				result = AUTH_INVALID_CHANNEL_ID;
				break;
			case 3:
				result = AUTH_INVALID_CHANNEL_SID;
				break;
			case 4:
				result = AUTH_INVALID_GAME_SID;
				break;
			case 5:
				result = AUTH_INVALID_PASSWORD;
				break;
			case 6:
				result = AUTH_FAIL;
				break;
			case 7:
				result = AUTH_OVERTIME;
				break;
			case 8:
				result = AUTH_DNSERR;
				break;
			case 9:
				result = AUTH_DGW_SWITCH_FAIL;
				break;
			default:
				result = AUTH_FAIL;
				break;
			}
			return result;
		}
	}
	
	// jni层返回给java层的int型返回值定义区间[-200,200]
	public static int RESULT_OK = 0;							// 执行成功
	/**
	 * These codes are public static but not final, so they are not compile-time constants. They
	 * cannot serve as switch case labels, and any class may reassign them, with later readers
	 * seeing the new value.
	 */
	public static int RESULT_FUN_INVALID = -1; 					// 函数指针为无效
	public static int RESULT_OTHER_ERR = -2; 					// 其它异常
	public static int RESULT_PARAM_INVALID = -3; 				// 参数非法
	public static int RESULT_PARAM_TAG_UNWORKED = -4; 			// 参数标志异常
	public static int RESULT_CALLBACK_TYPE_INVALID = -5; 		// 回调类型非法
	public static int RESULT_INIT_SENDER_FAIL = -100; 			// 初始化发送器失败
	public static int RESULT_INIT_RECEIVER_FAIL = -101; 		// 初始化接收器失败
	public static int RESULT_INIT_CAPTURE_FAIL = -102; 			// 初始化设备采集失败
	public static int RESULT_INIT_PLAY_FAIL = -103; 			// 初始化设备播放失败
	public static int ERROR_CODE_120 = -120;
	public static int RESULT_CALL_UNSTART = -121; 				// 未开始通话
	public static int RESULT_PLAY_WAV_FAIL = -150; 				// 播放wav文件失败
	public static int RESULT_PLAY_WAV_NONE = -151; 				// 播放wav文件不存在
	public static int ERROR_CODE_160 = -160; 					// 开启多路通道异常
	public static int ERROR_CODE_161 = -161; 					// 没有开启语音多路通道
	public static int ERROR_CODE_162 = -162; 					// 开启语音多路通道在运行
	public static int RESULT_INIT_DGW_FAIL = -170; 				// 引擎初始化失败
	public static int RESULT_UPDATE_DGW_FAIL = -180; 			// 获取镜像地址失败
	/**
	 * Several values repeat the int fields above; for example, API_RES_INIT_SENDER_FAIL and
	 * RESULT_INIT_SENDER_FAIL are both -100, so one returned int can be compared with either.
	 * Turning an int into a constant here means scanning values() and comparing getValue.
	 */
	public static enum ApiResult {
		API_RES_OK(0),
		API_RES_FUN_INVALID(-1),
		API_RES_OTHER_ERR(-2),
		API_RES_PARAM_INVALID(-3),
		API_RES_PARAM_TAG_UNWORKED(-4),
		API_RES_CALLBACK_TYPE_INVALID(-5),
		API_RES_GET_PARAM_ABNORMAL(-6),
		API_RES_SET_PARAM_ABNORMAL(-7),
		API_RES_ENGINE_UNINIT(-8),
		API_RES_ENGINE_INIT_FAILED(-9),
		API_RES_ENGINE_EX_LAOD_FAILED(-10),
		API_RES_LOAD_AUDIO_DRIVE(-11),
		API_RES_AUDIO_DRIVE_FAILED(-12),
		API_RES_SYSTEM_DEVCTRL_FAILED(-13),
		API_RES_SYSTEM_DEVCTRL_INVALID(-14),
		API_RES_SYSTEM_DEV_CTRL_FAILED(-15),
		API_RES_INPUT_FILE_INVALID(-16),
		API_RES_ENGINE_INIT_ALREADY(-17),
		API_RES_LOG_DIR_INVALID(-20),
		API_RES_RECORD_DIR_NULL(-21),
		API_RES_DOWNLOAD_DIR_NULL(-22),
		API_RES_RECORD_DIR_INVALID(-23),
		API_RES_RECORD_MODE_INALID(-24),
		API_RES_DOWNLOAD_DIR_INVALID(-25),
		API_RES_RECORD_OVER_LIMIT(-26),
		API_RES_RECORD_INTERRUPT(-27),
		API_RES_ADUIO_TASK_PARSE_FAIL(-30),
		API_RES_AUDIO_TASK_CREATE_FAIL(-31),
		API_RES_AUDIO_TASK_START_FAIL(-32),
		API_RES_AUDIO_TASK_EXISTED(-33),
		API_RES_ADUIO_TASK_UNEXSTED(-34),
		API_RES_AUDIO_TASK_END_NULL(-35),
		API_RES_AUDIO_TASK_COUNT_LIMIT(-36),
		API_RES_AUDIO_TASK_FINISH(-37),
		API_RES_AUDIO_TASK_INVALID(-38),
		API_RES_AUDIO_FILEFORMAT_WRONG(-39),
		API_RES_INPUT_DEVS_NULL(-40),
		API_RES_OUTPUT_DEVS_NULL(-41),
		API_RES_NO_AUDIO_INPUT(-42),
		API_RES_INPUT_DEV_IN_USE(-43),
		API_RES_OUTPUT_DEV_IN_USE(-44),
		API_RES_UPLOAD_EXISTED(-50),
		API_RES_UPLOAD_SERVICE_INVALID(-51),
		AIP_RES_DOWNLOAD_EXISTED(-52),
		API_RES_DOWNLOAD_URL_INVALID(-53),
		API_RES_INIT_SENDER_FAIL(-100),
		API_RES_INIT_RECEIVER_FAIL(-101),
		API_RES_INIT_CAPTURE_FAIL(-102),
		API_RES_INIT_PLAY_FAIL(-103),
		API_RES_CALL_UNSTART(-121),
		API_RES_CALL_UNPAUSE(-122),
		API_RES_CALL_START_ALREADY(-123),
		API_RES_CALL_PAUSE_ALREADY(-124),
		API_RES_PLAY_WAV_FAIL(-150),
		API_RES_PLAY_WAV_NONE(-151),
		API_RES_INIT_DGW_FAIL(-170),
		API_RES_UPDATE_DGW_FAIL(-180),
		API_RES_GET_STATUS_DGW_FAIL(-182),
		API_RES_VOICE_CALL_CREATE_FAIL(-200),
		API_RES_VOICE_CALL_START_FAIL(-201),
		API_RES_VOICE_CORE_LOAD_FAIL(-202),
		API_RES_VOICE_CORE_CREATE_FAIL(-203),
		API_RES_VOICE_CORE_INIT_FAIL(-204),
		API_RES_VOICE_CORE_NOT_EXIST(-205),
		API_RES_CHANNEL_INIT_FAIL(-206),
		API_RES_CHANNEL_ALREADY_EXIST(-207),
		API_RES_CHANNEL_NOT_EXIST(-208),
		API_RES_USER_NOT_EXIST(-209),
		API_RES_USER_QUERY_FAIL(-210),
		API_RES_TIMESTAMP_GET_FAILED(-211),
		API_RES_RESET_CODEC_FAILED(-212),
		API_RES_GET_AUDIOPKT_STATE_FAIL(-213),
		;
		
		private int m_value;

		ApiResult(int value) {
			this.m_value = value;
		}

		public String toString() {
			return String.valueOf(m_value);
		}

		/**
		 * This is the only enum here with negative numbers, and getValue returns them unchanged;
		 * for example, API_RES_GET_AUDIOPKT_STATE_FAIL gives -213.
		 */
		public int getValue()
		{
			return m_value;
		}
	}

	// consts vaule is [1-200]
	public static int MSG_CODE_10 = 10; // 没有接收到登录响应（用户可以不处理）
	public static int MSG_CODE_11 = 11; // 登录超时
	public static int MSG_CODE_12 = 12; // 服务端拒绝接收数据(发送频率超限) 
	public static int MSG_CODE_13 = 13; // 服务端断开重连失败 
	public static int MSG_CODE_14 = 14; // 服务端断开重连成功
	public static int MSG_CODE_15 = 15; // 停止线程(发包线程、收包线程和心跳线程)
	public static int MSG_CODE_16 = 16; // 切换服务端数据通道失败
	public static int MSG_CODE_17 = 17; // 切换服务端数据通道成功
	public static int MSG_CODE_18 = 18; // 打开线程(发包线程)
	public static int MSG_CODE_19 = 19; // 打开线程(收包线程和心跳线程)
	public static int MSG_CODE_20 = 20; // 服务器主动要求断线重连
	public static int MSG_CODE_21 = 21; // 连续N次没有从服务器收到数据
	public static int MSG_CODE_22 = 22; // 引擎线程锁异常
	public static int MSG_CODE_23 = 23; // 停止音频采集
	public static int MSG_CODE_24 = 24; // 初始化音频采集数据
	public static int MSG_CODE_25 = 25; // 开启音频采集
	public static int MSG_CODE_90 = 90;
	public static int MSG_CODE_91 = 91;
	public static int MSG_CODE_92 = 92;
	public static int MSG_CODE_100 = 100;
	public static int MSG_CODE_101 = 101;
	public static int MSG_CODE_102 = 102;
	public static int MSG_CODE_103 = 103;
	public static int MSG_CODE_104 = 104;
	public static int MSG_CODE_105 = 105;
	public static int MSG_CODE_106 = 106;
	public static int MSG_CODE_107 = 107;
	
	// consts is stirng for hans
	public static String DEVICE_NAME_RECEIVER = "听筒";
	public static String DEVICE_NAME_SPEAKER = "扬声器";
	public static String DEVICE_NAME_HEADSET = "耳机";
	public static String DEVICE_NAME_MICROPHONE = "麦克风";

	// IVoiceEngine.sendCommand: the sound route, applied by DeviceManager and kept for resumeCall
	public static int CMD_SPEAKER = MSG_CODE_24;
	/**
	 * CMD_SPEAKER above copies 24 from MSG_CODE_24 during class initialization, so later
	 * assignments to MSG_CODE_24 don't carry over. SPEAKER_ON and SPEAKER_OFF refer to the same
	 * string objects as DEVICE_NAME_SPEAKER and DEVICE_NAME_RECEIVER, so == between them holds
	 * until one field is reassigned.
	 */
	public static String SPEAKER_ON = DEVICE_NAME_SPEAKER;
	public static String SPEAKER_OFF = DEVICE_NAME_RECEIVER;
	// IVoiceEngine.queryValue: the engine's current channel
	public static int QUERY_CHANNEL_INFO = MSG_CODE_101;
}
