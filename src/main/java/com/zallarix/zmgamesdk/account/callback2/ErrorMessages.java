/*
 * Turns server or client error codes into user-facing text drawn from the SDK's string resources.
 * getStringRes maps a fixed set of codes to resource ids. The two-argument getMessage prefers a
 * non-empty message already supplied and otherwise resolves the code. The three-argument
 * getMessage first checks caller-supplied code/resource pairs, then falls back to the two-argument
 * form. Resolving a resource goes through SDKCore.getInstance().getContext(), so the SDK core must
 * hold a context before any message is built from a code.
 */
package com.zallarix.zmgamesdk.account.callback2;

import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.CollectionUtils;

/**
 * Holds only static helpers with no cached state, so every call reads the current resources.
 */
public class ErrorMessages {

    /**
     * 以string resource的方式获取错误提示
     *
     * @return 无对应资源时返回0
     */
    @StringRes
    private static int getStringRes(int errorCode) {
        // Several codes share one message. 10101, 10131, 10203, 10206 and 10238 all yield the
        // verify-code-error text. 10100 and 10130 both ask to retry getting a code, 10102 and
        // 10132 both report an expired code, and 10205 and 10701 both ask for a correct phone
        // number.
        int resId;
        switch (errorCode) {
            // Negative codes map to general system messages such as maintenance, rate limit,
            // timeout and signature failure.
            case -99:
                resId = R.string.zm_sdk_description_system_maintain;
                break;
            case -98:
                resId = R.string.zm_sdk_description_unknown_system_error;
                break;
            case -97:
                resId = R.string.zm_sdk_description_no_permission;
                break;
            case -96:
                resId = R.string.zm_sdk_description_frequency_over;
                break;
            case -95:
                resId = R.string.zm_sdk_description_time_out;
                break;
            case -93:
                resId = R.string.zm_sdk_description_signature_verify_fail;
                break;
            case -91:
                resId = R.string.zm_sdk_description_thirdparty_error;
                break;
            case -1000:
                resId = R.string.zm_sdk_description_fail;
                break;
            case 1:
                // 账号或密码错误
                resId = R.string.zm_sdk_description_account_or_password_error;
                break;
            case 13:
                // 请求接口频繁
                resId = R.string.zm_sdk_description_login_so_frequent;
                break;
            case 23:
                // 该账号不存在，请重新检查
                resId = R.string.zm_sdk_description_account_not_exist;
                break;
            case 52:
                // 账号格式错误
                resId = R.string.zm_sdk_description_account_format_error;
                break;
            case 62:
                // 该账号正在绑定过程中，请使用账号密码登录后查看绑定状态
                resId = R.string.zm_sdk_description_progress_bind_by_account;
                break;
            case 99:
                // 账号未注册或已注册但未验证邮箱，请验证邮箱
                resId = R.string.zm_sdk_description_mail_account_not_active;
                break;
            case 111:
                // 该账号已经绑定到iOS平台，请选择其他账号绑定
                resId = R.string.zm_sdk_description_account_bind_by_ios_platform;
                break;
            case 113:
                // 请注册掌盟通行证
                resId = R.string.zm_sdk_description_please_register_zm_mail_account;
                break;
            case 115:
                // 该账号已经绑定到安卓平台，请选择其他账号绑定
                resId = R.string.zm_sdk_description_account_bind_by_an_platform;
                break;
            case 123:
                // 暂不支持掌盟ABC账号
                resId = R.string.zm_sdk_description_zm_account_not_support_abc;
                break;
            case 193:
                // 使用游戏密码登录
                resId = R.string.zm_sdk_description_use_game_password_instead;
                break;
            case 10000:
                resId = R.string.zm_sdk_description_lack_params;
                break;
            case 10001:
                resId = R.string.zm_sdk_description_illegal_params;
                break;
            case 10100:
                resId = R.string.zm_sdk_description_fail_to_get_verify_code_retry_later;
                break;
            case 10101:
                resId = R.string.zm_sdk_description_verify_code_error;
                break;
            case 10102:
                resId = R.string.zm_sdk_description_verify_code_overdue_please_retry;
                break;
            case 10103:
                resId = R.string.zm_sdk_description_please_input_verify_code;
                break;
            case 10130:
                resId = R.string.zm_sdk_description_fail_to_get_verify_code_retry_later;
                break;
            case 10131:
                resId = R.string.zm_sdk_description_verify_code_error;
                break;
            case 10132:
                resId = R.string.zm_sdk_description_verify_code_overdue_please_retry;
                break;
            case 10203:
                resId = R.string.zm_sdk_description_verify_code_error;
                break;
            case 10205:
                resId = R.string.zm_sdk_description_please_input_correct_cellphone;
                break;
            case 10206:
                resId = R.string.zm_sdk_description_verify_code_error;
                break;
            case 10232:
                resId = R.string.zm_sdk_description_to_often_to_get_verify_code;
                break;
            case 10233:
                resId = R.string.zm_sdk_description_to_often_to_get_verify_code;
                break;
            case 10238:
                resId = R.string.zm_sdk_description_verify_code_error;
                break;
            case 10302:
                resId = R.string.zm_sdk_description_please_input_correct_account;
                break;
            case 10303:
                resId = R.string.zm_sdk_description_account_already_register;
                break;
            case 10305:
                resId = R.string.zm_sdk_description_password_format_error;
                break;
            case 10306:
                resId = R.string.zm_sdk_description_fail_to_register_please_retry;
                break;
            case 10320:
                resId = R.string.zm_sdk_description_to_often_to_register;
                break;
            case 10326:
                resId = R.string.zm_sdk_description_zm_account_login_directly;
                break;
            case 10353:
                resId = R.string.zm_sdk_description_mail_has_been_verify;
                break;
            case 10355:
                resId = R.string.zm_sdk_description_please_use_other_type_mail;
                break;
            case 10521:
                resId = R.string.zm_sdk_description_zm_mail_no_need_to_verify;
                break;
            case 10701:
                resId = R.string.zm_sdk_description_please_input_correct_cellphone;
                break;
            // Codes from a million up map to network, parsing and already-registered messages.
            case 1000002:
                resId = R.string.zm_sdk_description_net_error;
                break;
            case 1000003:
                resId = R.string.zm_sdk_description_parse_data_error;
                break;
            case 1000005:
                resId = R.string.you_can_login_directly_since_this_account_has_been_registered;
                break;
            // Any unlisted code gives 0, which getMessage treats as no resource and replaces with
            // the generic unknown-error text.
            default:
                resId = 0;
        }

        return resId;
    }

    /**
     * 根据错误提示信息和错误码获取错误提示<br>
     * errMsg为空时按错误码取提示
     */
    @NonNull
    public static String getMessage(int errCode, String errMsg) {
        // A non-empty errMsg is returned untouched, so the code is only looked up when no text was
        // supplied.
        if (TextUtils.isEmpty(errMsg)) {
            // Code 0 with no text yields an empty string rather than an unknown-error message,
            // which keeps the @NonNull promise.
            if (errCode != 0) {
                int resId = getStringRes(errCode);
                // For example, code 23 resolves to the account-not-exist string. An unmapped code
                // such as 42 falls to the else branch and is formatted, together with the code,
                // into the unknown-error template.
                if (resId != 0) {
                    errMsg = SDKCore.getInstance().getContext().getResources().getString(resId);
                } else {
                    // 最后返回：未知错误 %d
                    errMsg = String.format(SDKCore.getInstance().getContext().getResources().getString(R.string.zm_sdk_description_unknown_error), errCode);
                }
            } else {
                errMsg = "";
            }
        }
        return errMsg;
    }

    /**
     * 额外传入自定义的特定错误码的资源Id<br>
     * 自定义的特定错误码优先级大于errCode
     *
     * @param customs 如定义四个接口特定的错误时，customs = {10101，10101对应的resId, 10102, 10102对应的resId, 10103, 10103对应的resId, 10104, 10104对应的resId}
     */
    @NonNull
    public static String getMessage(int errCode, String errMsg, int[] customs) {

        // customs is read as flat code/resource pairs. A null or empty array skips the custom
        // lookup entirely, and so does an odd length, which would leave a code without its
        // resource.
        if (CollectionUtils.isEmpty(customs) || customs.length % 2 == 1) {
            return getMessage(errCode, errMsg);
        }
        // Stepping by two keeps i on codes and i + 1 in range. The first matching pair wins, so a
        // repeated code later in the array is never reached.
        for (int i = 0; i < customs.length; i += 2) {
            if (customs[i] == errCode) {
                int resId = customs[i + 1];
                // A custom match overrides both the built-in table and any errMsg passed in. For
                // example, customs {10101, someRes} with code 10101 returns the someRes string
                // even when errMsg is set.
                return SDKCore.getInstance().getContext().getResources().getString(resId);
            }
        }
        // No pair matched, so the normal rules apply, including returning errMsg when it is
        // non-empty.
        return getMessage(errCode, errMsg);
    }

}
