/*
 * String helpers that tolerate null, covering comparison, trimming, filtering to printable ASCII,
 * and formatting epoch milliseconds as date text.
 */
package com.garrario.usercenter.http;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class TextUtils {
    /**
     * Treats null as "", so equals(null, "") is true while equals(null, "a") is false.
     */
    public static boolean equals(String text1, String text2) {
        if (text1 == text2) {
            return true;
        }
        if (text1 == null) {
            text1 = "";
        }
        if (text2 == null) {
            text2 = "";
        }
        return text1.equals(text2);
    }

    /**
     * Unlike equals, null matches only null, so equalsIgnoreCase(null, "") is false.
     */
    public static boolean equalsIgnoreCase(String text1, String text2) {
        if (text1 == null && text2 == null) {
            return true;
        }
        if (text1 != null && text2 != null) {
            return text1.equalsIgnoreCase(text2);
        }
        return false;
    }

    /**
     * A null prefix matches only null text; an empty prefix matches any non-null text.
     */
    public static boolean startsWith(String text, String prefix) {
        if (text == null && prefix == null) {
            return true;
        }
        if (text != null && prefix != null) {
            return text.startsWith(prefix);
        }
        return false;
    }

    /**
     * Same null rule as startsWith: null searchString matches only null text.
     */
    public static boolean contains(String text, String searchString) {
        if (text == null && searchString == null) {
            return true;
        }
        if (text != null && searchString != null) {
            return text.contains(searchString);
        }
        return false;
    }

    /**
     * Orders null as "", so null sorts together with the empty string ahead of any non-empty text.
     */
    public static int compare(String s1, String s2) {
        if (s1 == null) {
            s1 = "";
        }
        if (s2 == null) {
            s2 = "";
        }
        return s1.compareTo(s2);
    }

    /**
     * Text that ObjectUtils.empty reports as empty is returned exactly as given.
     */
    public static String trim(String text) {
        if (!ObjectUtils.empty(text)) {
            return text.trim();
        }
        return text;
    }

    /**
     * Keeps only chars from 0x20 (space) to 0x7E, dropping control chars, DEL and all non-ASCII,
     * so "a\tb é" becomes "ab ". A null text lands in the catch and yields "".
     */
    public static String tidy(String text) {
        StringBuilder sb = new StringBuilder();

        try {
            char[] ch = text.toCharArray();
            for (char c : ch) {
                if (0x1F < c && c < 0x7F) {
                    sb.append(c);
                }
            }
        } catch (Throwable ignored) {
        }

        return sb.toString();
    }

    /**
     * An invalid pattern falls back to the raw count as text, so 1000 with a bad pattern returns
     * "1000". Formatting uses the default locale and time zone.
     */
    public static String asDateStringOf(String pattern, long millis) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
            return sdf.format(millis);
        } catch (Exception e) {
            return millis + "";
        }
    }

    public static String asDateStringOf(long millis) {
        return asDateStringOf("yyyy/MM/dd HH:mm:ss", millis);
    }
}
