/*
 * Null-tolerant emptiness checks; whitespace counts as content, so " " is not empty.
 */
package org.lorvorio.srms.netcabinet.utils;

/**
 * 字符串工具类
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }
}
