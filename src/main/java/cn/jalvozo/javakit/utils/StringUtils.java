/*
 * Null-tolerant string checks: a null string counts as empty, and trimToEmpty turns null into "".
 */
package cn.jalvozo.javakit.utils;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static String trimToEmpty(String str) {
        return str == null ? "" : str.trim();
    }
}
