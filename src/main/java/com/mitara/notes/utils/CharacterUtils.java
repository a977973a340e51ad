package com.mitara.notes.utils;

import android.graphics.Paint;

/**
 * Character classes for wrapping, spacing and justifying note text, by code point.
 */
public class CharacterUtils {
    /**
     * Closing punctuation, half and full width: it may not start a wrapped line, and a justified
     * line ending in it may overhang.
     */
    private static final String END_PUNCTUATION = ")]}’”〉》」』】〕〗）］｝,，.。、?!？！;；:：";

    public static float measureCodePointWidth(Paint paint, int codePoint) {
        return paint.measureText(new String(Character.toChars(codePoint)));
    }

    public static boolean isEnglishLetter(int c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }

    /**
     * CJK letters and the CJK punctuation blocks, full-width forms included.
     */
    public static boolean isChinese(int c) {
        Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
        return ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
                || ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
    }

    public static boolean isEngLetterOrDigit(int c) {
        return isEnglishLetter(c) || (c >= '0' && c <= '9');
    }

    public static boolean isEndPun(int c) {
        return END_PUNCTUATION.indexOf(c) >= 0;
    }
}
