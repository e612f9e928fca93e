/*
 * Holds the SDK's external configuration as public static fields that any code can read or
 * overwrite. init first clears the project-related fields with reset. It then copies the project
 * id, name, archive path, ZM auth flag and disk-mirror flag from SDKParams and picks the
 * float-button purchase product and mode. The getters derive values from these fields, such as the
 * package name built from the prefix and project name. The feature flags keep their declared
 * values unless other code assigns them.
 */
package com.zallarix.zmgamesdk.core;

import android.text.TextUtils;

import com.zallarix.zmgamesdk.exception.ZMParamsErrorException;
import com.zallarix.zmgamesdk.param.SDKParams;

import lombok.SneakyThrows;

/**
 * SDK外部配置类
 */
public class SDKConfig {
    /**
     * 包名前缀
     */
    private static String androidPrefix = "android_";
    /**
     * 是否支持ZM认证
     */
    public static boolean zmAuthSupported = false;

    /**
     * 客户端项目名称，用于生成包名
     */
    public static String projectName = "";
    /**
     * 客户端项目id
     */
    public static int projectId = 0;
    /**
     * 磁盘镜像配置
     */
    public static boolean diskMirror = false;
    /**
     * 存档路径
     */
    public static String archivePath = "";
    /**
     * 是否可用
     */
    public static boolean enabled = true;

    /**
     * 浮标购买中购买商品配置
     */
    public static String buyProduct = "";
    /**
     * 浮标购买模式
     */
    public static byte buyMode = 1;

    public static boolean flagI = false;
    public static boolean lotteryEnabled = false;
    public static boolean flagK = true;
    public static boolean flagL = true;
    public static boolean lotteryVisible = false;
    public static boolean flagN = false;
    public static boolean flagO = false;
    /**
     * 调试模式：打开全部功能
     */
    public static boolean debugMode = false;
    public static boolean flagQ = true;

    /**
     * 试玩模式，登录回复的 test_play_flag
     */
    public static boolean tasteMode = false;
    /**
     * 预览版：不登录、不购买
     */
    public static boolean preShow = false;
    public static boolean showShop = false;
    public static boolean needPay = false;
    public static boolean ready = false;
    public static boolean packetLogEnabled = false;
    public static boolean translateEnabled = false;
    public static boolean autoTranslateEnabled = false;
    public static boolean recordEnabled = false;
    public static boolean showRaffle = false;
    public static boolean statisticEnabled = false;
    public static boolean udpPingEnabled = false;
    public static boolean useAssetArchive = false;

    /**
     * 初始化
     * @param params 参数
     */
    @SneakyThrows
    public static void init(SDKParams params) {
        int id = 0;
        // reset runs before the null check, so a null params still clears the project name, id,
        // auth flag, archive path and product before the exception.
        reset();

        if (params == null) {
            // @SneakyThrows on init lets checked exceptions leave the method without a throws
            // clause.
            throw new ZMParamsErrorException("param is empty.");
        }

        String pn = "";
        // The project id and name are read with no default and cast directly, unlike the archive
        // path, which falls back to an empty string.
        id = (Integer)params.get("key_project_id");
        pn = (String)params.get("key_project_name");
        String ap = params.get("key_archive_path", "");
        projectName = pn;
        projectId = id;
        // The default passed here is zmAuthSupported itself, which reset has just set to false.
        zmAuthSupported = params.get("key_zm_auth_support", zmAuthSupported);
        archivePath = ap;

        //设置浮标购买中购买商品配置
        if (params.contains("key_float_button_buy_product")) {
            buyProduct = (String)params.get("key_float_button_buy_product");
            buyMode = 1;
        } else if(projectId == 312) {
            buyProduct = "m2csm.android.activation";
            buyMode = 1;
        } else if (projectId == 307) {
            buyProduct = "m3csmtw.android.activation";
            buyMode = 1;
        } else {
            buyProduct = "";
            buyMode = 0;
        }

        // reset does not clear diskMirror, but every init call reassigns it, defaulting to false.
        diskMirror = params.get("key_disk_mirror", false);
    }

    /**
     * 获取外部配置 项目ID
     * @return 项目ID字符串
     */
    public static String getProjectIdString() {
        return String.valueOf(projectId);
    }

    /**
     * 获取包名 = android_ + 项目名字
     * @return 包名字符串
     */
    public static String getPackageName() {
        // With projectName "demo" this returns "android_demo". After reset it returns "android_".
        return androidPrefix + projectName;
    }

    /**
     * 是否设置的商品标识
     * @return true：是 false：否
     */
    public static boolean isBuyProductSet() {
        // TextUtils.isEmpty is true for both null and "", so either value counts as not set.
        return !TextUtils.isEmpty(buyProduct);
    }

    /**
     * 获取购买商品配置
     * @return 购买商品配置字符串
     */
    public static String getBuyProduct() {
        return buyProduct;
    }

    /**
     * 获取浮标购买模式
     * @return 购买模式
     */
    public static byte getBuyMode() {
        return buyMode;
    }

    /**
     * 重置
     */
    public static void reset() {
        // Leaves buyMode, diskMirror and every feature flag untouched. Only init assigns buyMode
        // and diskMirror again.
        projectName = "";
        projectId = 0;
        zmAuthSupported = false;
        archivePath = "";
        buyProduct = "";
    }
}
