/*
 * Maps domestic account, verification, identity and payment error codes to user-facing text, shows
 * it as a long centered toast and logs it. Known codes use string resources or fixed Chinese
 * texts. Unknown codes fall back to the caller's message, then to a cached server message, and,
 * when forced, to a generic unknown-error text. The code is appended through CommonWidgetUtils
 * unless the unknown-error text already embeds it.
 */
package com.galnotra.sdk.common.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.galnotra.sdk.R;
import com.galnotra.sdk.common.error.ServerErrorMsg;
import com.galnotra.sdk.common.widget.CommonToast;

public class DomesticWidgetUtils {

    public static void handleCommonError(Context context, int error_code, String msg, boolean force) {
        if (context == null) {
            return;
        }

        // Stays true on every path except the forced unknown-error text, which already carries the
        // code as a format argument, so the code is not added twice.
        boolean add_error_code = true;
        String errMsg = null;
        // Every explicit case ignores msg and force; only the default branch consults them.
        switch (error_code) {
            // Code 0 leaves errMsg null, so whether anything shows depends on what jointMsgAndCode
            // returns for a null message.
            case 0:
                // nothing to show
                break;
            /* --------sdk error start of acl-------- */
            case -3: // token illegal
            {
                errMsg = context.getString(R.string.lilith_sdk_domestic_err_token_illegal);
            }
            break;
            case -2: // network error
            {
                errMsg = context.getString(R.string.lilith_sdk_domestic_err_network);
            }
            break;
            /* --------sdk error end of acl-------- */

            /* --------server error start of acl-------- */
            case 101: // (acl)can not find user's account
            {
                errMsg = context.getString(R.string.lilith_sdk_domestic_err_user_not_found);
            }
            break;
            case 103: // (acl)register but already been registered
            {
                errMsg = context.getString(R.string.lilith_sdk_domestic_err_user_registered);
            }
            break;
            case 107:
            {
                errMsg = context.getString(R.string.lilith_sdk_domestic_err_token_illegal);
            }
            break;
            case 132:
            {
                errMsg = context.getString(R.string.lilith_sdk_err_send_code_error);
            }
            break;
            case 134: {
                errMsg = context.getString(R.string.lilith_sdk_err_sms_limit);
            }
            break;
            // 137 and 11006 share the bind-forbidden text; grouped labels like these always
            // produce one message.
            case 137:
            case 11006:
            {
                errMsg = context.getString(R.string.lilith_sdk_sp_uiless_domestic_bind_user_forbidden);
            }
            break;
            case 140: // user id already authorized
            {
                errMsg = context.getString(R.string.lilith_sdk_domestic_identify_already);
            }
            break;
            case 141: // user id already used too much
            {
                errMsg = context.getString(R.string.lilith_sdk_domestic_identify_userid_too_much);
            }
            break;
            case 142: // identify attempted too many times
            {
                errMsg = context.getString(R.string.lilith_sdk_domestic_identify_too_much);
            }
            break;
            case 158:
            {
                errMsg = context.getString(R.string.lilith_sdk_domestic_identify_account_has_bind);
            }
            break;
            case 204: // has not set Identify
            {
                errMsg = context.getString(R.string.lilith_sdk_domestic_no_identity_info);
            }
            break;
            case 127:
            case 12013:
            {
                errMsg = context.getString(R.string.lilith_sdk_domestic_identify_check_unpass);
            }
            break;
            case 164:
            {
                errMsg = context.getString(R.string.lilith_sdk_domestic_update_ali_error_no_platform_account);
            }
            break;
            case 165:
            {
                errMsg = context.getString(R.string.lilith_sdk_domestic_update_ali_error_has_bound);
            }
            break;
            case 211:
            {
                errMsg = context.getString(R.string.lilith_sdk_domestic_faceid_identity_error);
            }
            break;
            /* --------server error end of acl-------- */
            // server internal error
            case 1001:
            // 1001 and every listed 9xx code show the same internal-server-error text, hardcoded
            // rather than read from resources.
            case 901:
            case 902:
            case 903:
            case 904:
            case 905:
            case 906:
            case 907:
            case 908:
            case 909:
            case 910:
                errMsg = "服务器内部错误，请联系客服处理。";
                break;
            // 12110 and 11008 produce identical text.
            case 12110:
                errMsg = "验证码发送失败，请稍后再试。";
                break;
            case 11034:
            case 11031:
            case 11032:
                errMsg = "免验证码授权失败。";
                break;
            case 11028:
                errMsg = "验证未通过，请重试。";
                break;
            case 11029:
                errMsg = "验证码尝试错误次数已达上限，请稍后再次尝试。";
                break;
            case 11022:
                errMsg = "验证码发送次数已达上限，请联系客服处理。";
                break;
            case 11013:
            case 11014:
                errMsg = "手机号码与当前账号不匹配。";
                break;
            case 11010:
            case 11023:
            case 11401:
                errMsg = "验证码错误，请重新输入。";
                break;
            case 11009:
                errMsg = "发送验证码过于频繁，请稍后再试。";
                break;
            case 11008:
                errMsg = "验证码发送失败，请稍后再试。";
                break;
            case 11404:
                errMsg = "校验失败";
                break;
            case 11403:
            case 11402:
                errMsg = "你需要验证当前已绑定的社交账号，才能继续此功能。";
                break;
            case 11406:
                errMsg = "绑定失败，请重试。";
                break;

            // These 12xxx codes cover request parameters, account state and identity-verification
            // limits, each with fixed text.
            case 12004:
            case 12005:
                errMsg = "请求参数错误，请联系客服处理。";
                break;

            case 12010:
                errMsg = "当前账号不存在，请联系客服处理。";
                break;

            case 12107:
                errMsg = "实名认证操作过于频繁，请稍后再试。";
                break;
            case 12021:
                errMsg = "抱歉，你的账号激活请求失败，请稍后再次尝试或联系客服。";
                break;
            case 12020:
                errMsg = "账号注销失败，请稍后再次尝试或联系客服。";
                break;
            case 12016:
            case 12017:
                errMsg = "账号状态异常，请联系客服处理。";
                break;
            case 12014:
            case 12015:
                errMsg = "当前账号已完成实名认证。";
                break;
            case 12019:
                errMsg = "实名失败次数已达上限。";
                break;
            case 12003:
                errMsg = "您当前的账号已有其他绑定关系，请勿重复操作。";
                break;
            case 12906:
                errMsg = "账号未绑定Lilith账号";
                break;

            // The 13xxx codes cover payment and password-free payment contract outcomes, each with
            // fixed text.
            case 13001:
                errMsg = "订单票据验证失败。";
                break;

            case 13002:
                errMsg = "微信支付失败。";
                break;

            case 13004:
                errMsg = "支付宝支付失败。";
                break;

            case 13028:
                errMsg = "已完成支付宝免密支付签约。";
                break;

            case 13020:
                errMsg = "操作过于频繁，请稍后再试。";
                break;

            case 13027:
                errMsg = "支付宝免密解约失败";
                break;
            case 13026:
                errMsg = "当前账号已解约免密支付。如需使用免密支付请重新进行签约。";
                break;
            case 13024:
            case 13025:
                errMsg = "当前支付存在风险，请联系客服。";
                break;
            case 13029:
                errMsg = "创建订单失败，请稍后再次尝试。";
                break;

            // For unlisted codes the text comes, in order, from a non-empty msg, the
            // ServerErrorMsg entry for the code, and, only when force is true, the unknown-error
            // resource; with force false and nothing found, errMsg stays empty or null.
            default:
                if (TextUtils.isEmpty(msg)) {
                    msg = null;
                }
                // fall back to the cached server error message
                if (TextUtils.isEmpty(msg)) {
                    msg = ServerErrorMsg.get(error_code);
                }
                if (force && TextUtils.isEmpty(msg)) {
                    // Formats the code into the resource string, for example code 5555 is passed
                    // as the string "5555".
                    errMsg = context.getString(R.string.lilith_sdk_domestic_err_unknown, "" + String.valueOf(error_code));
                    add_error_code = false;
                } else {
                    // When force is false this may be null or empty, which leaves the outcome to
                    // jointMsgAndCode and the emptiness check below.
                    errMsg = msg;
                }
                break;
        }

        // Example: code 13002 reaches here with its fixed text and add_error_code true, so the
        // code is joined onto that text before display.
        if (add_error_code) {
            errMsg = CommonWidgetUtils.jointMsgAndCode(errMsg, error_code);
        }

        // Shows nothing when the final text is empty; otherwise the toast uses LENGTH_LONG, unlike
        // the short toast in the abroad handler, and the text is also written to the debug log.
        if (!TextUtils.isEmpty(errMsg)) {
            CommonToast.makeCommonText(context, errMsg, Toast.LENGTH_LONG).showAtCenter();
            LLog.d("WidgetUtils", "errMsg = "+errMsg);
        }
    }

    /**
     * Same as {@link DomesticWidgetUtils#handleCommonError(Context, int, String, boolean)} with no message,
     * falling back to the unknown error text.
     */
    public static void handleCommonError(Context context, int error_code) {
        // Passes null msg and force true, so an unlisted code with no cached server message still
        // shows the unknown-error text carrying the code.
        handleCommonError(context, error_code, null, true);
    }
}
