/*
 * Static helpers with no shared state. They cover date checks and current-time formatting, number
 * parsing that falls back to 0, and regular-expression checks for phone, email, password and
 * user-name input. They also produce MD5 and HMAC-SHA256 digests as upper-case hex, random codes
 * and nonces, and screen and drawable conversions. The display helpers read metrics from the
 * application context, so that context must exist when they are called. Formatters and patterns
 * are built per call, so no instance is shared between threads.
 */
package cn.talvetec.zhaobu.a.global.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import cn.talvetec.zhaobu.util.MyApplication;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 常用工具
 */
public class JTool {

    /**
     * 判断是否为有效的日期字符串
     * @param data 日期字符串
     * @param format 日期格式，如：yyyy-MM-dd
     * @return 结果
     */
    public static boolean isMatchesDate(String data, String format) {
        boolean flag;
        DateFormat dateFormat = new SimpleDateFormat(format);
        try {
            // Strict mode makes out-of-range fields fail instead of rolling over, so a month value
            // of 13 is rejected rather than carried into the next year.
            dateFormat.setLenient(false);
            dateFormat.parse(data);
            flag = true;
        } catch (ParseException e) {
            flag = false;
        }
        return flag;
    }

    /**
     * 获取当前时间
     * @return yyyy-MM-dd HH:mm格式的当前时间
     */
    public static String getNowTime() {
        Date now = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(now);
    }

    /**
     * 获取当前时间
     * @return 自定义格式的当前时间
     */
    public static String getNowTime(String format) {
        Date now = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(now);
    }

    /**
     * 将String转换为int，失败时返回0
     *
     * @param number
     * @return
     */
    public static int string2int(String number) {
        int result = 0;
        try {
            // Any exception, including a null argument or a value beyond int range, leaves the
            // result at 0, so both "abc" and "3000000000" return 0.
            result = Integer.parseInt(number);
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * 将String转换为float，失败时返回0
     *
     * @param number
     * @return
     */
    public static float string2float(String number) {
        float result = 0;
        try {
            result = Float.parseFloat(number);
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * 判断字符串是否为空
     *
     * @return
     */
    public static boolean isEmpty(String str) {
        // Trimming first means a whitespace-only string counts as empty.
        return str == null || str.trim().length() == 0;
    }

    /**
     * 判断手机号是否合法
     *
     * @param mobile 11位数字
     * @return true-合法，false-不合法
     */
    public static boolean isMatchesMobile(String mobile) {
        // Requires exactly 11 digits: a leading 1, then one of 3, 4, 5, 7 or 8, then nine more.
        Pattern pattern = Pattern.compile("^1[34578][0-9]{9}$");
        return pattern.matcher(mobile).matches();
    }

    /**
     * 判断固定电话是否合法
     *
     * @param tel 6位以上数字、可以带“-、+”
     * @return true-合法，false-不合法
     */
    public static boolean isMatchesTel(String tel) {
        // Digits, hyphens and plus signs may appear in any order, as long as there are at least
        // six characters in total.
        return Pattern.compile("^[0-9-+]{6,}$").matcher(tel).matches();
    }

    /**
     * 判断电子邮箱是否合法
     *
     * @param email
     * @return true-合法，false-不合法
     */
    public static boolean isMatchesEmail(String email) {
        return Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*").matcher(email).matches();
    }

    /**
     * 判断密码是否合法
     *
     * @param password 6-18位，字母、数字、下划线
     * @return true-合法,false-不合法
     */
    public static boolean isMatchesPassword(String password) {
        // The first character class plus 5 to 17 more gives a total length of 6 to 18.
        Pattern pattern = Pattern.compile("^[a-zA-Z0-9_][a-zA-Z0-9_]{5,17}$");
        return pattern.matcher(password).matches();
    }

    /**
     * 判断用户名是否合法
     *
     * @param username 4-20位，小写字母、数字、下划线
     * @return true-合法,false-不合法
     */
    public static boolean isMatchesUsername(String username) {
        Pattern pattern = Pattern.compile("^[a-z0-9_]{4,20}$");
        return pattern.matcher(username).matches();
    }

    /**
     * 根据出生年份计算年龄（当前年份 + 1 - 出生年份）
     *
     * @param birthYear
     * @return
     */
    public static int getAgeByBirth(int birthYear) {
        Calendar cal = Calendar.getInstance();
        // Counts the birth year itself as age one, so someone born in the previous year gets 2.
        return cal.get(Calendar.YEAR) + 1 - birthYear;
    }

    /**
     * 生成六位随机验证码
     *
     * @return
     */
    public static String generateSMSCode() {
        // nextInt(900000) yields 0 to 899999, so the code always falls between 100000 and 999999
        // and has exactly six digits.
        return String.valueOf(100000 + new SecureRandom().nextInt(900000));
    }

    /**
     * md5
     *
     * @param info
     * @return
     */
    public static String getMd5(String info) {
        // The text is encoded with the platform default charset before hashing; the 32-digit hex
        // result is upper-cased, and null is returned when MD5 is unavailable.
        try {
            // 获得MD5摘要算法的MessageDigest对象
            MessageDigest md = MessageDigest.getInstance("MD5");
            // 使用指定的字节更新摘要
            md.update(info.getBytes());
            // 获得密文
            byte[] md5 = md.digest();
            // 把密文转换成十六进制的字符串形式
            StringBuffer hexValue = new StringBuffer("");
            for (int i = 0; i < md5.length; i++) {
                // Java bytes are signed, so negatives are shifted into 0 to 255, and values below
                // 16 get a leading zero so each byte gives two hex digits; for example, -1 becomes
                // ff and 10 becomes 0a.
                int val = md5[i];
                if (val < 0) {
                    val += 256;
                }
                if (val < 16) {
                    hexValue.append("0");
                }
                hexValue.append(Integer.toHexString(val));
            }
            return hexValue.toString().toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * sign签名时用的md5
     *
     * @param s
     * @return
     * @throws Exception
     */
    public static String MD5(String s) throws Exception {
        MessageDigest md = MessageDigest.getInstance("MD5");
        // Unlike getMd5, this method encodes the input as UTF-8 and passes checked exceptions to
        // the caller.
        byte[] array = md.digest(s.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte item : array) {
            // OR-ing with 0x100 forces a three-digit hex string, and substring(1, 3) keeps the
            // last two digits, so 0x0A becomes 10a and then 0a.
            sb.append(Integer.toHexString((item & 0xFF) | 0x100).substring(1, 3));
        }
        return sb.toString().toUpperCase();
    }

    public static String HMACSHA256(String data, String key) throws Exception {
        Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
        // Key and data are both UTF-8 encoded, and the 32-byte MAC becomes 64 upper-case hex
        // digits through the same padding step as in MD5.
        sha256_HMAC.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));
        byte[] array = sha256_HMAC.doFinal(data.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte item : array) {
            sb.append(Integer.toHexString((item & 0xFF) | 0x100).substring(1, 3));
        }
        return sb.toString().toUpperCase();
    }

    // 生成随机字符串
    public static String generateNonceStr(){
        // A UUID string has 36 characters including four hyphens, so 32 hex characters remain
        // after removing them and the substring keeps all of them.
        return UUID.randomUUID().toString()
                .replaceAll("-", "").substring(0, 32);
    }

    /**
     * 获得屏幕宽度
     * @return px
     */
    public static int getScreenWidth() {
        return MyApplication.getContext().getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dp2px(float dpValue) {
        final float scale = MyApplication.getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds positive values to the nearest pixel; for example,
        // 10 dp at density 2.75 gives 27.5 + 0.5, which truncates to 28.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dp(float pxValue) {
        final float scale = MyApplication.getContext().getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Drawable转换为Bitmap
     * @param drawable drawable
     * @return bitmap
     */
    public static Bitmap drawable2Bitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // A drawable with no intrinsic size reports zero or less and is drawn into a 1x1 bitmap.
        // Opaque drawables use RGB_565, and all others use ARGB_8888 so their transparency is
        // kept.
        Bitmap bitmap = drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0 ?
                Bitmap.createBitmap(1, 1, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565) :
                Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // The bounds must match the canvas before drawing, or the drawable would paint at whatever
        // bounds it had before.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * 返回空字符串
     * @param value 待返回
     * @return 如果为null返回""，否则返回value
     */
    public static String null2Empty(String value) {
        return value == null ? "" : value;
    }
}
