package cn.jalvozo.javakit.utils;

public class RegexUtils {

    /**
     * Chinese mobile number: 11 digits, starting with 13-19.
     */
    public static boolean isMobile(String str) {
        // matches needs the whole string, so spaces or a +86 prefix fail, and null gives false.
        return str != null && str.matches("^1[3-9][0-9]{9}$");
    }
}
