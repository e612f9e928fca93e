/*
 * Defines the string keys for SDK settings: callbacks, the FAQ address, project identity, archive
 * data, log limits and directories. Lookups match these keys by exact string.
 */
package com.zallarix.zmgamesdk.param;

/**
 * Class　desc: sdk参数类型
 */
public class SDKParamKey {
	/**大厅界面的回调*/
	public static final String KEY_LOBBY_CALLBACK = "key_lobby_callback";
	
	/**游戏过程中悬浮按钮的回调*/
	public static final String KEY_GAME_CALLBACK = "key_game_callback";
	/**
	 * FAQ url
	 */
	public static final String KEY_FAQ_URL = "key_faq_url";
	/**
	 * 项目名
	 */
	public static final String KEY_PROJECT_NAME = "key_project_name";
	/**
	 * 项目id
	 */
	public static final String KEY_PROJECT_ID = "key_project_id";
	/**
	 * 是否支持ZM客户端授权
	 */
	public static final String KEY_ZM_AUTH_SUPPORT = "key_zm_auth_support";
	/**
	 * 悬浮按钮购买商品
	 */
	public static final String KEY_FLOAT_BUTTON_BUY_PRODUCT = "key_float_button_buy_product";
	/**
	 *  存档相关数据
	 */
	public static final String KEY_ARCHIVE_PATH = "key_archive_path";
	public static final String KEY_ARCHIVE_GAME_CALLBACK = "key_archive_game_callback";

    public static final String KEY_LOG_WIFI_MAX_FILE_SIZE = "key_log_wifi_max_file_size";
    /**
     * Unlike the others, this value is upper-case, so a lookup must use the constant and not a
     * lower-cased spelling of it.
     */
    public static final String KEY_LOG_4G_MAX_FILE_SIZE = "KEY_LOG_4G_MAX_FILE_SIZE";
    public static final String KEY_LOG_INTERVAL_TIME = "key_log_interval_time";
	public static final String KEY_LOG_NORMAL_DIR = "key_log_normal_dir";
	public static final String KEY_LOG_CRASH_DIR = "key_log_crash_dir";

	public static final String KEY_DISK_MIRROR = "key_disk_mirror";
}
