/*
 * Static format checks built on String.matches, which must match the whole string, so a null
 * argument throws instead of returning false.
 */
package com.evrolio.android.util;

public class RegexValidator {
    /**
     * 手机号码是否符合规范
     */
    public static boolean isPhoneNumber(String phoneNum) {
        // Accepts exactly 11 digits, the first being 1.
        return phoneNum.matches("^[1][0-9]{10}$");
    }

    /**
     * 密码验证
     */
    public static boolean isPassword(String password) {
        // Takes 6 to 18 characters from the allowed set, and rejects passwords that are only
        // digits, only letters or only symbols, so at least two kinds must be mixed: "abc123"
        // passes, "abcdef" fails.
        return password.matches("^[0-9a-zA-Z~!@#$%^&*()+={\\}|\\[\\]\\\\,.-]{6,18}$")
                && !password.matches("^[0-9]{6,18}$")
                && !password.matches("^[a-zA-Z]{6,18}$")
                && !password.matches("^[~!@#$%^&*()+={\\}|\\[\\]\\\\,.-]{6,18}$");
    }

    /**
     * 昵称校验 2~15位汉字 数字 字母 下划线
     */
    public static boolean isNickname(String nickname) {
        // The range covers common CJK ideographs, plus digits, letters and underscore.
        return nickname.matches("^[\u4e00-\u9fa50-9a-zA-Z_]{2,15}$");
    }

    /**
     * 身份证号码校验 18位 最后一位可能是X大小写
     */
    public static boolean isIdCard(String idCard) {
        // Checks only the shape, 17 digits followed by a digit or x/X; no checksum is computed.
        return idCard.matches("^[0-9]{17}[0-9xX]$");
    }

    /**
     * 验证验证码
     * 由小写字母、大写字母、数字组成，6位
     */
    public static boolean isVerifyCode(String verifyCode) {
        return verifyCode.matches("^[a-zA-Z0-9]{6}$");
    }
}
