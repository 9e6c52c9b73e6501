/*
 * Regex checks for a fixed count of digits and for an email shape; null text fails both.
 */
package com.velravik.common.utils;

import java.util.regex.Pattern;

public class PatternMatchUtil {

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    /** True when the text is exactly {@code length} digits. */
    public static boolean isNumber(String text, int length) {
        // For length 4 the pattern is \d{4}: "1234" matches, "123" and "12345" don't, since
        // matches() needs the whole text.
        return text != null && text.matches("\\d{" + length + "}");
    }

    public static boolean isEmailAddress(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }
}
