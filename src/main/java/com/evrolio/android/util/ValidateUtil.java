/*
 * Checks an 18-character identity number in three steps. The first seventeen characters must be
 * digits, and they are weighted into one sum. Characters 7 to 14 must parse strictly as a real
 * birth date. The last character must equal the check character picked by the sum modulo 11.
 */
package com.evrolio.android.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 身份证号校验.
 */
public class ValidateUtil {

    /**
     * The weight for each of the first 17 digits, by position.
     */
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * Indexed by sum % 11: a remainder of 0 gives '1' and a remainder of 2 gives 'X'.
     */
    private static final char[] ID_CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * 18 位身份证号: 前 17 位数字, 第 7 到 14 位是不晚于今天的有效日期, 最后一位是按
     * GB 11643 算出的校验码(0-9 或 X, 大小写均可). 其它长度一律不通过.
     */
    public static boolean isValidIdNumber(String id) {
        if (id == null) {
            return false;
        }
        // Surrounding spaces are dropped before the length check.
        id = id.trim();
        if (id.length() != 18) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            char ch = id.charAt(i);
            if (ch < '0' || ch > '9') {
                return false;
            }
            sum += (ch - '0') * ID_WEIGHTS[i];
        }
        if (!isValidBirthday(id.substring(6, 14))) {
            return false;
        }
        // Upper-casing lets a lower-case x match the 'X' entry.
        return Character.toUpperCase(id.charAt(17)) == ID_CHECK_CODES[sum % 11];
    }

    private static boolean isValidBirthday(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Strict parsing refuses a month 13 or a day 32 rather than rolling it into the next month
        // or year.
        format.setLenient(false);
        try {
            Date date = format.parse(yyyyMMdd);
            return !date.after(new Date()) && Integer.parseInt(yyyyMMdd.substring(0, 4)) >= 1900;
        } catch (ParseException e) {
            return false;
        }
    }
}
