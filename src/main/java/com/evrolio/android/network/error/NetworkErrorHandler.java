/*
 * Maps server error codes to user-facing reactions. Some codes only show a message, session-ending
 * codes also log out and reopen login in a new task, and others do nothing. The constants are
 * declared after the methods, which Java allows for compile-time constants used as case labels.
 */
package com.evrolio.android.network.error;

import android.content.Context;

import com.evrolio.android.R;
import com.evrolio.android.application.EvroLio;
import com.evrolio.android.login.AccountManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.ui.activity.NewLoginActivity;
import com.evrolio.android.ui.util.UiUtils;

public class NetworkErrorHandler {

    public static final int ERROR_CODE_SERVICE_EXPIRED = 200001;
    public static final int ERROR_CODE_SERVICE_ALREADY_FLUSHED = 200064;
    public static final int ERROR_CODE_HAS_NOT_BIND_ALIPAY = 100051;
    /**
     * 需要实名认证
     */
    public static final int ERROR_CODE_NEED_VERIFY_NAME = 200111;


    public static void handleError(ApiException apiException) {
        switch (apiException.getErrorCode()) {
            // Codes whose case only breaks show nothing here, unlike unlisted codes, which reach
            // the default and toast the server message.
            case ERROR_CODE_PASSWORD_LENGTH_ERROR:
                break;
            case ERROR_CODE_PASSWORD_CANNOT_HAVE_SPACE:
                break;
            // An invalid or expired token, a banned account and a login elsewhere share one
            // sequence: toast the server message, log out with false, then start the login screen
            // from the application context.
            case ERROR_CODE_BAD_TOKEN:
            case ERROR_CODE_USER_TOKEN_EXPIRE:
                UiUtils.showToast(EvroLio.application, apiException.getMessage());
                AccountManager.getInstance().logout(false);
                NewLoginActivity.startToNewTask(EvroLio.application);
                break;
            case ERROR_CODE_PASSWORD_ERROR:
                break;
            case ERROR_CODE_BAN_ACCOUNT:
                UiUtils.showToast(EvroLio.application, apiException.getMessage());
                AccountManager.getInstance().logout(false);
                NewLoginActivity.startToNewTask(EvroLio.application);
                break;
            case ERROR_CODE_SWITCH_DEVICE:
                UiUtils.showToast(EvroLio.application, apiException.getMessage());
                AccountManager.getInstance().logout(false);
                NewLoginActivity.startToNewTask(EvroLio.application);
                break;
            case ERROR_CODE_NEW_PASSWORD_THE_SAME_WITH_OLD:
                break;
            case ERROR_CODE_SERVICE_ALREADY_FLUSHED:
                // This code toasts a fixed string resource instead of the server's message.
                UiUtils.showToast(EvroLio.application, R.string.already_flushed);
                break;
            case ERROR_CODE_SERVICE_EXPIRED:
                break;
            case ERROR_CODE_HAS_NOT_BIND_ALIPAY:
                break;
            // Example: an ApiException with a code not listed above, such as
            // ERROR_CODE_NEED_VERIFY_NAME (200111), lands here and its message is shown.
            default:
                UiUtils.showToast(EvroLio.application, apiException.getMessage());
                break;
        }
    }

    public static void handleError(BaseResult baseResult, Context context) {
        // Only ERROR_CODE_BAD_TOKEN triggers anything; this overload shows a fixed text in the
        // given context and opens login without logging out.
        if (baseResult.getCode() == ERROR_CODE_BAD_TOKEN) {
            UiUtils.showToast(context,"token失效,请重新登录");
            NewLoginActivity.start(context,false,-1);
        }

    }

    public static void handleNullTokenError() {

    }

    /**
     * 登录密码错误
     * <p>
     * 100017
     */
    public static final int ERROR_CODE_PASSWORD_ERROR = 100017;

    /**
     * 新密码和原密码不能一致
     * <p>
     * 100025
     */
    public static final int ERROR_CODE_NEW_PASSWORD_THE_SAME_WITH_OLD = 100025;

    /**
     * 密码长度错误
     * <p>
     * 100010
     */
    public static final int ERROR_CODE_PASSWORD_LENGTH_ERROR = 100010;
    /**
     * 密码不能包含空格
     * <p>
     * 100011
     */
    public static final int ERROR_CODE_PASSWORD_CANNOT_HAVE_SPACE = 100011;


    /**
     * 在别处登录
     */
    public static final int ERROR_CODE_SWITCH_DEVICE = 100038;
    /**
     * 封号
     */
    public static final int ERROR_CODE_BAN_ACCOUNT = 100018;


    /**
     * token无效
     */
    public static final int ERROR_CODE_BAD_TOKEN = 100019;

    /**
     * token过期
     */
    public static final int ERROR_CODE_USER_TOKEN_EXPIRE = 100087;


}
