/*
 * Static helpers that mostly read resources, package data, settings and shared preferences through
 * the EvroLio.application context. The device id is the one piece of cached state: it is read once
 * from the system or from preferences and then kept in a static field. The amount helpers go
 * through BigDecimal.valueOf so that a double rounds by its decimal digits. formatAmountInput
 * rewrites an Editable in place, restarting its checks after every edit until nothing changes.
 */
package com.evrolio.android.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.view.View;

import com.evrolio.android.application.EvroLio;
import com.evrolio.android.ui.activity.NewLoginActivity;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.UUID;

/**
 * 通用工具: 字符串判空, 尺寸换算, 屏幕尺寸, 金额和时间格式化, 设备信息, 打开登录页.
 * Context 一律取 EvroLio.application.
 */
public class StringUtils2 {

    /**
     * 客服的云信账号. OnlineStateManager 订阅的也是这个账号的在线状态.
     */
    private static final String CUSTOMER_SERVICE_ACCID = "1f11700b2e6596a41a1b363dcfdc23ed";

    /**
     * 下载的新版本安装包文件名, 检查和下载用同一个文件.
     */
    private static final String DOWNLOAD_APK_NAME = "evrolio.apk";

    /**
     * These preferences hold the generated device id, which is used only when ANDROID_ID is blank.
     */
    private static final String DEVICE_PREFS_NAME = "evrolio_device";
    private static final String DEVICE_PREFS_KEY_ID = "device_id";

    private static final String RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
    private static final Random RANDOM = new Random();

    /**
     * The device id cached after the first getDeviceId call, and null before it.
     */
    private static String sDeviceId;

    // ------------------------------------------------------------------ 判空

    /**
     * null 或长度为 0.
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * null, 长度为 0 或只有空白字符.
     */
    public static boolean isBlank(CharSequence str) {
        if (str == null) {
            return true;
        }
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 空串, 或去掉空白后是 "[]" / "{}" 的 json.
     */
    public static boolean isEmptyJson(String json) {
        if (isBlank(json)) {
            return true;
        }
        // Whitespace inside is ignored, so "[ ]" and "{ \n }" both count as empty.
        String compact = removeSpaces(json);
        return "[]".equals(compact) || "{}".equals(compact);
    }

    /**
     * 空串, 或去掉空白后是 "[]" 的 json 数组.
     */
    public static boolean isEmptyArray(String json) {
        return isBlank(json) || "[]".equals(removeSpaces(json));
    }

    public static boolean isFileExists(String path) {
        // An empty path is refused before any File is created.
        return !isEmpty(path) && new File(path).exists();
    }

    // ------------------------------------------------------------------ 手机号

    /**
     * 去掉所有空白字符, 例如 "138 0013 8000" 变成 "13800138000". null 返回 "".
     */
    public static String removeSpaces(String str) {
        if (str == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(str.length());
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            // Character.isWhitespace does not treat the no-break space U+00A0 as whitespace, so it
            // is removed explicitly.
            if (!Character.isWhitespace(ch) && ch != '\u00a0') {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    // ------------------------------------------------------------------ 尺寸

    /**
     * dp 转 px, 四舍五入.
     */
    public static int dpToPx(float dp) {
        float density = EvroLio.application.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to nearest: 1.5dp at density 1.5 is 2.25, then 2.75,
        // which truncates to 2.
        return (int) (dp * density + 0.5f);
    }

    /**
     * 四边 padding, 单位 dp.
     */
    public static void applyPadding(View view, int left, int top, int right, int bottom) {
        // The int dp values go through dpToPx one by one, so each side is rounded separately.
        view.setPadding(dpToPx(left), dpToPx(top), dpToPx(right), dpToPx(bottom));
    }

    // ------------------------------------------------------------------ 屏幕

    private static DisplayMetrics displayMetrics() {
        return EvroLio.application.getResources().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        return displayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return displayMetrics().heightPixels;
    }

    /**
     * 屏幕宽高中较大的一边, 作为测量时的最大尺寸.
     */
    public static int getScreenSize() {
        return Math.max(getScreenWidth(), getScreenHeight());
    }

    /**
     * 系统状态栏高度(px), 取不到时按 25dp 算.
     */
    public static int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when the system has no such dimension.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            return context.getResources().getDimensionPixelSize(resId);
        }
        // The fallback is 25dp converted with the app's density, for example 50px at density 2.
        return dpToPx(25);
    }

    /**
     * 系统导航栏高度(px), 没有这个资源时为 0.
     */
    public static int getNavBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * 轮播图高度: 屏幕宽, 宽高比 3:2, 与服务封面裁剪比例一致.
     */
    public static int getBannerHeight() {
        // For example, a 1080px wide screen gives a 720px banner.
        return getScreenWidth() * 2 / 3;
    }

    /**
     * 解决方案封面高度: 屏幕宽, 宽高比 2:1.
     */
    public static int getCoverHeight() {
        // For example, a 1080px wide screen gives a 540px cover.
        return getScreenWidth() / 2;
    }

    // ------------------------------------------------------------------ 系统版本

    public static boolean isSdkAtLeast(int level) {
        return Build.VERSION.SDK_INT >= level;
    }

    public static boolean isMiui() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isMeizu() {
        // This also returns true when Build.DISPLAY contains the lower-case marker, whatever the
        // manufacturer.
        return "meizu".equalsIgnoreCase(Build.MANUFACTURER)
                || (Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme"));
    }

    // ------------------------------------------------------------------ 资源

    public static String getString(int resId) {
        return EvroLio.application.getString(resId);
    }

    public static int getColor(int colorRes) {
        // ContextCompat resolves the color on every API level, including those before
        // getColor(int) existed on Context.
        return ContextCompat.getColor(EvroLio.application, colorRes);
    }

    // ------------------------------------------------------------------ 登录

    /**
     * 打开登录页, 取消时不回首页, 登录后回到当前页.
     */
    public static void startLogin(Context context) {
        NewLoginActivity.start(context, false, -1);
    }

    // ------------------------------------------------------------------ 应用和设备信息

    private static PackageInfo packageInfo() {
        try {
            return EvroLio.application.getPackageManager()
                    .getPackageInfo(EvroLio.application.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package is not found, this gives null, which the version getters
            // turn into 0 or "".
            return null;
        }
    }

    /**
     * versionCode, 取不到时为 0.
     */
    public static int getAppVersion() {
        PackageInfo info = packageInfo();
        return info == null ? 0 : info.versionCode;
    }

    /**
     * versionName, 取不到时为 "".
     */
    public static String getVersion() {
        PackageInfo info = packageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * ANDROID_ID; 取不到时生成一个 UUID 存在本地, 以后一直用它.
     */
    public static synchronized String getDeviceId() {
        // The method is synchronized, so concurrent first calls still produce and store one id.
        if (sDeviceId != null) {
            return sDeviceId;
        }
        // ANDROID_ID can come back null or blank, and only then is the preference-based id used.
        String id = Settings.Secure.getString(EvroLio.application.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (isBlank(id)) {
            SharedPreferences prefs = EvroLio.application.getSharedPreferences(DEVICE_PREFS_NAME, Context.MODE_PRIVATE);
            id = prefs.getString(DEVICE_PREFS_KEY_ID, null);
            if (isBlank(id)) {
                // This is a random UUID with its dashes removed, 32 hex characters. It is saved so
                // later launches read the same id back.
                id = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(DEVICE_PREFS_KEY_ID, id).apply();
            }
        }
        sDeviceId = id;
        return sDeviceId;
    }

    /**
     * 设备型号, 只留可见 ASCII 字符(用作请求头).
     */
    public static String getDeviceModel() {
        String model = Build.MODEL;
        if (model == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(model.length());
        for (int i = 0; i < model.length(); i++) {
            char ch = model.charAt(i);
            // Only printable ASCII from 0x20 to 0x7e is kept, so any other character in the model
            // name is dropped.
            if (ch >= 0x20 && ch < 0x7f) {
                sb.append(ch);
            }
        }
        return sb.toString().trim();
    }

    /**
     * 微信广告的设备标识: 设备 id 的 md5, 32 位小写.
     */
    public static String getWeixinMuid() {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // The id is hashed from its UTF-8 bytes, and the 16-byte digest becomes 32 hex
            // characters.
            byte[] bytes = digest.digest(getDeviceId().getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // Masking with 0xff stops negative bytes from being formatted as sign-extended
                // values.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // If hashing is unavailable, an empty string is returned in place of the digest.
            return "";
        } catch (java.io.UnsupportedEncodingException e) {
            return "";
        }
    }

    public static boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only the process whose name equals the package name is checked, and the loop ends at
            // the first match.
            if (context.getPackageName().equals(process.processName)) {
                // Only IMPORTANCE_FOREGROUND counts, so an app that is merely visible gives false.
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    public static boolean isNotificationEnabled() {
        return NotificationManagerCompat.from(EvroLio.application).areNotificationsEnabled();
    }

    public static boolean isWeiboInstalled(Context context) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, so reaching
            // the next line means it is installed.
            context.getPackageManager().getPackageInfo("com.sina.weibo", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 新版本安装包的保存路径. 检查已下载(NewVersionActivity)和下载(DownloadAppProgressActivity)
     * 用的是同一个文件, 所以已下载过的包能被复用.
     */
    public static String getDownloadPath() {
        // getExternalFilesDir can return null, and the fallback is files/download in internal
        // storage.
        File dir = EvroLio.application.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(EvroLio.application.getFilesDir(), "download");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The file name is fixed, so a fresh download replaces the previous package.
        return new File(dir, DOWNLOAD_APK_NAME).getAbsolutePath();
    }

    /**
     * 云信账号是否是客服.
     */
    public static boolean isCustomerService(String accid) {
        // Calling equals on the constant returns false for a null accid instead of throwing.
        return CUSTOMER_SERVICE_ACCID.equals(accid);
    }

    // ------------------------------------------------------------------ 数字格式化

    private static BigDecimal decimal(double value) {
        // valueOf goes through Double.toString, so 2.675 stays "2.675" and rounds HALF_UP to 2.68.
        // new BigDecimal(2.675) would hold the binary value just below and give 2.67.
        return BigDecimal.valueOf(value);
    }

    /**
     * 保留两位小数, 例如 100 -> "100.00", 12.5 -> "12.50".
     */
    public static String formatAmount(double amount) {
        return decimal(amount).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * 最多两位小数, 去掉末尾的 0, 例如 5000.0 -> "5000", 4.8 -> "4.8", 12.345 -> "12.35".
     */
    public static String formatDecimal(double value) {
        // stripTrailingZeros alone turns 5000.00 into 5E+3, and toPlainString prints it back as
        // "5000".
        return decimal(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    /**
     * 评分保留一位小数, 例如 4.8 -> "4.8", 5 -> "5.0".
     */
    public static String formatScore(double score) {
        // For example, 4.75 gives "4.8".
        return decimal(score).setScale(1, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * 最多一位小数, 去掉末尾的 0, 例如 12.5 -> "12.5", 20.0 -> "20".
     */
    public static String formatNumber(double value) {
        // For example, 12.25 gives "12.3" and 7.04 gives "7".
        return decimal(value).setScale(1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    /**
     * 两个价格相差不到 0.005 时视为相同.
     */
    public static boolean isSamePrice(double price1, double price2) {
        // For example, 9.999 and 10.0 differ by 0.001 and count as the same, while prices 0.01
        // apart do not.
        return Math.abs(price1 - price2) < 0.005;
    }

    /**
     * 0 到 9 前面补 0, 例如 3 -> "03", 12 -> "12".
     */
    public static String formatTwoDigits(int number) {
        // Negative numbers are not padded, so -5 gives "-5".
        return number >= 0 && number < 10 ? "0" + number : String.valueOf(number);
    }

    // ------------------------------------------------------------------ 金额输入

    /**
     * 规范金额输入框的内容, 直接改 Editable:
     * 开头的 "." 补成 "0.", 只留第一个小数点, 去掉整数部分多余的前导 0, 小数最多两位.
     * 例如 ".5" -> "0.5", "007" -> "7", "1.2.3" -> "1.23", "3.456" -> "3.45".
     * 修改会再次触发 TextWatcher, 再次进来时已无可改之处.
     */
    public static void formatAmountInput(Editable s) {
        if (s == null) {
            return;
        }
        boolean changed = true;
        // Every edit shifts positions and length, so the loop starts again from the top with fresh
        // values until a pass changes nothing.
        while (changed) {
            changed = false;
            int length = s.length();
            if (length == 0) {
                return;
            }
            int dot = s.toString().indexOf('.');
            if (dot == 0) {
                // For example, ".5" becomes "0.5", and the next pass finds the dot at index 1.
                s.insert(0, "0");
                changed = true;
                continue;
            }
            if (dot > 0) {
                // Only one extra dot is removed per pass: "1.2.3" becomes "1.23".
                int secondDot = s.toString().indexOf('.', dot + 1);
                if (secondDot > 0) {
                    s.delete(secondDot, secondDot + 1);
                    changed = true;
                    continue;
                }
            }
            int integerEnd = dot > 0 ? dot : length;
            // A lone "0" before the dot is kept, as in "0.5". A longer integer part loses one
            // leading zero per pass, so "007" becomes "07" and then "7".
            if (integerEnd > 1 && s.charAt(0) == '0') {
                s.delete(0, 1);
                changed = true;
                continue;
            }
            if (dot > 0 && length - dot - 1 > 2) {
                // Everything after the second decimal digit is cut, so "3.456" becomes "3.45".
                s.delete(dot + 3, length);
                changed = true;
            }
        }
    }

    // ------------------------------------------------------------------ 时间格式化

    /**
     * 秒级时间戳 -> "yyyy-MM-dd HH:mm:ss".
     */
    public static String formatDate(long timeSeconds) {
        // Multiplying by 1000L keeps the millisecond value in long arithmetic. The default locale
        // and time zone are used.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(timeSeconds * 1000L));
    }

    /**
     * 秒级时间戳 -> "yyyy-MM-dd HH:mm".
     */
    public static String formatTime(long timeSeconds) {
        // This is the same conversion as formatDate, but without seconds.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(timeSeconds * 1000L));
    }

    // ------------------------------------------------------------------ 其它

    /**
     * 指定长度的随机串, 由小写字母和数字组成.
     */
    public static String randomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each character is drawn independently from the 36 letters and digits. A length of 0
            // gives "", and a negative length makes the StringBuilder constructor throw.
            sb.append(RANDOM_CHARS.charAt(RANDOM.nextInt(RANDOM_CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * 按迭代顺序复制成 ArrayList, null 得到空列表.
     */
    public static <T> ArrayList<T> toArrayList(Collection<T> collection) {
        // This returns a new list in every case, so changes to it do not touch the source
        // collection.
        return collection == null ? new ArrayList<T>() : new ArrayList<T>(collection);
    }
}
