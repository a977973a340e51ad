package com.mitara.notes.utils;

import android.graphics.Paint;

// TODO part B
public class CharacterUtils {
    public static float measureCodePointWidth(Paint paint, int codePoint) {
        return paint.measureText(new String(Character.toChars(codePoint)));
    }

    public static boolean isEnglishLatter(int c) {
        return false;
    }

    public static boolean isChinese(int c) {
        return false;
    }

    public static boolean isEngLetterOrDigit(int c) {
        return false;
    }

    public static boolean isEndPun(int c) {
        return false;
    }
}
