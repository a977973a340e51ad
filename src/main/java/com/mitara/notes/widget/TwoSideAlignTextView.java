/*
 * Draws a string as lines aligned at both edges, and sizes the view to fit them. SetText stores
 * the text after inserting spaces where letters or digits meet Hanzi, and turns on justification
 * when the text has any Hanzi. initHeight, called from onMeasure, and onDraw run the same
 * line-breaking walk over the stored text. Both use per-char widths from the shared mPaint, the
 * width limit mTextWidth, and shouldBreakLine with getLastIndex to pick break points. onDraw also
 * records each line's text and width, then either spreads the characters across the width with an
 * even gap or draws the line as a whole.
 */
package com.mitara.notes.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitara.notes.R;

import java.util.ArrayList;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TwoSideAlignTextView extends TextView {
    /**
     * Shared by measuring and drawing; the constructor sets its size, color and typeface before
     * any width is taken from it.
     */
    private Paint mPaint = null;
    private String mTextString = "";
    /**
     * Set by initHeight for measuring; onDraw overwrites it with a height that has no extra offset
     * or single-break spacing.
     */
    private float mTextHeight;
    /**
     * Width limit in pixels that a line may not pass, read from attribute index 1 with a default
     * of 778.
     */
    private float mTextWidth;
    private float mTextLineSpace = 0;
    /**
     * Width of one space, used to narrow lines that end in rear punctuation so they get a wider
     * gap.
     */
    private float mSpaceFontWidth;
    private boolean mIsNeedToJustify = false; // Only for the item which has Chinese
    // character.
    private int previousType = 0;
    private int currentType = 0;
    /**
     * Filled by onDraw; entry k of mLineStrings pairs with entry k of mLineWidths, and both are
     * cleared at the start of every draw.
     */
    Vector<String> mLineStrings = new Vector<String>();
    Vector<Float> mLineWidths = new Vector<Float>();

    /**
     * The types are summed for neighbouring chars: letter (1) plus Hanzi (2) gives 3, the
     * connected value, and no type equals 3 on its own.
     */
    private static final int CHAR_TYPE_LETTER_OR_DIGIT = 1;
    private static final int CHAR_TYPE_HANZI = 2;
    private static final int CHAR_TYPE_EN_OR_DIGIT_CONNECTED_CN = 3;
    private static final int CHAR_TYPE_CHINESE_PUNCTUATION = 4;
    private static final char CHAR_TAB = '\t';
    private static final char CHAR_ENTER = '\n';
    private static final char CHAR_SPACE = ' ';
    private static final String TAG = "TwoSideAlignTextView";
    /**
     * getLastIndex breaks before these chars, so they open the next line together with what
     * follows them.
     */
    private static final char[] FRONT_PUNCTUATION = {'(', '[', '{', '‘', '“', '〈', '《', '「',
            '『',
            '【', '〔', '〖', '（', '［', '｛', '￡', '￥'};
    /**
     * getLastIndex keeps these chars from opening a line; onDraw also narrows lines that end in
     * one of them.
     */
    private static final char[] END_PUNCTUATION = {')', ']', '}', '’', '”', '〉', '》', '」',
            '』', '】',
            '〕', '〗', '）', '］', '｝', ',', '，', '.', '。', '?', '!', '？', '！', ';', '；', ':',
            '：'};
    /**
     * Every emoji is given this width, the font's ascent-to-descent height, set in the
     * constructor.
     */
    private float mEmojiWidth;

    public TwoSideAlignTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attributes are read by index: 0 picks the typeface, 1 the width limit, 2 the text size,
        // 3 the color and 4 the line spacing.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TLTextView);

        float maxlen = typedArray.getDimension(1, 778);
        float textsize = typedArray.getDimension(2, 24f);
        int textColor = typedArray.getColor(3, 0xAA000000);
        float linespace = typedArray.getDimension(4, 15);
        int typeindex = typedArray.getColor(0, 0);

        typedArray.recycle();

        mTextWidth = maxlen;
        mTextLineSpace = linespace;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(textColor);
        mPaint.setTextSize(textsize);
        // Typeface indices 0 to 3 map to default, sans serif, serif and monospace; any other value
        // falls back to default.
        switch (typeindex) {
        case 0:
            mPaint.setTypeface(Typeface.DEFAULT);
            break;
        case 1:
            mPaint.setTypeface(Typeface.SANS_SERIF);
            break;
        case 2:
            mPaint.setTypeface(Typeface.SERIF);
            break;
        case 3:
            mPaint.setTypeface(Typeface.MONOSPACE);
            break;
        default:
            mPaint.setTypeface(Typeface.DEFAULT);
            break;
        }

        // Must follow the size and typeface setup, since both widths are measured with this paint.
        mSpaceFontWidth = getSpaceFontWidth();
        mEmojiWidth = mPaint.descent() - mPaint.ascent();
    }

    // Returns the number of chars making up the emoji at the given index, or 0
    private int getEmojiCharsCount(String s, int index) {
        // Result is 0 for a plain char, 2 for a listed pair or keycap sequence, or 4 when a listed
        // lead unit is followed by a listed second unit.
        int count = 0;
        // Returning at the last index keeps every later read of index + 1 inside the string.
        if (index >= s.length() - 1)
            return count;
        try {
            char character = s.charAt(index);
            // Surrogate pairs, with Regional Indicator Symbols counted as a flag pair
            if (character == 0xD83C || character == 0xd83d) {
                count += 2;
                if (character == 0xD83C) {
                    character = s.charAt(index + 1);
                    if (character == 0xDDEF || character == 0xDDF0 ||
                            character == 0xDDE8 || character == 0xDDFA || character == 0xDDEB
                            || character == 0xDDEA || character == 0xDDEE ||
                            character == 0xDDF7 ||
                            character == 0xDDEC || character == 0xDDE9) {
                        count += 2;
                    }
                }
            } else if (character == 0x0023 || character == 0x30 || character == 0x31
                    || character == 0x32 || character == 0x33 ||
                    character == 0x34 || character == 0x35 || character == 0x36
                    || character == 0x37 || character == 0x38 ||
                    character == 0x39) {
                if (s.charAt(index + 1) == 0x20E3) { // 0-9 or # followed by
                    // the combining keycap 0x20E3
                    count += 2;
                }
            } else if (character == 0xDDEF || character == 0xDDF0
                    || character == 0xDDE8 || character == 0xDDFA ||
                    character == 0xDDEB || character == 0xDDEA
                    || character == 0xDDEE || character == 0xDDF7 ||
                    character == 0xDDEC || character == 0xDDE9) {
                count += 2;
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception happen when handle emoji chars. " + e.getMessage());
            count = 0;
        }
        return count;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The superclass draws its own text first; the lines below are then drawn over it with
        // mPaint.
        super.onDraw(canvas);
        float w = 0;// String Length
        int realLine = 0;// Newline number
        float x = 0;
        // Baseline of the first line sits 30 px down; each later line adds one fontSize.
        int y = 30;
        float lengthString;
        mLineStrings.clear();
        mLineWidths.clear();
        int i;
        int istart = 0;
        float charGap = 0;
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // Line pitch is descent minus top plus the configured spacing.
        float fontSize = fm.descent - fm.top + mTextLineSpace;

        int strLength = mTextString.length();
        // Per-char widths rounded up, indexed by position in mTextString; they give each line's
        // width and move the pen in justified drawing.
        float[] lengths = new float[strLength];
        ArrayList<Integer> auto_linespace = new ArrayList<Integer>();
        // Whether the previous char ended a line
        boolean isNewLine = false;
        boolean needModify = false;
        // First split the text into lines
        for (i = 0; i < strLength; i++) {
            char ch = mTextString.charAt(i);
            float[] widths = new float[1];
            String str = String.valueOf(ch);
            mPaint.getTextWidths(str, widths);
            // The break test below adds the unrounded width to w, so a stored line width can come
            // out slightly larger.
            lengths[i] = (int) Math.ceil(widths[0]);
            // A space right after a line break takes no width
            if (isNewLine && ch == CHAR_SPACE) {
                lengths[i] = 0;
                needModify = true;
            } 

            if (ch == CHAR_ENTER) {// Hard line break
                realLine++;
                isNewLine = true;
                // The slice keeps the '\n', so onDraw draws that line whole; its width sums chars
                // istart to i - 1.
                mLineStrings.addElement(mTextString.substring(istart,
                        i == strLength ? i : i + 1));
                mLineWidths.add(getRealLineWidth(lengths, istart, i));
                istart = i + 1;
                w = 0;
                needModify = false;
                // Single line break between two non-empty lines
                if (i > 0 && i < strLength - 1
                        && mTextString.charAt(i - 1) != CHAR_ENTER
                        && mTextString.charAt(i + 1) != CHAR_ENTER) {
                    auto_linespace.add(realLine);
                }
            } else {
                int emojiCharsCount = getEmojiCharsCount(mTextString, i);
                if (!needModify || !isNewLine) {
                    w += (emojiCharsCount > 0 ? mEmojiWidth : widths[0]);
                }
                isNewLine = false;
                // When shouldBreakLine says no, the character stays on the line and the break is
                // tried again at a later character.
                if (w > mTextWidth) {
                    // When this returns false, the char stays on the line and w keeps growing
                    // until a later char allows the break.
                    if (shouldBreakLine(ch, i)) {
                        realLine++;
                        isNewLine = true;
                        // Returns where the next line starts. In "hello world", an overflow at 'r'
                        // (index 8) scans back to the space at 5 and returns 6, so the line is
                        // "hello ".
                        i = getLastIndex(istart, i);
                        // The measured width leaves out up to two trailing spaces
                        int lasti = i;
                        mLineStrings.addElement(mTextString.substring(istart, i));

                        for (int j = 0; j < 2; j++) {
                            // Reads lasti - 1, so the new start must be at least 1; only the
                            // measured width drops the spaces, and the stored string keeps them.
                            if (mTextString.charAt(lasti - 1) == CHAR_SPACE) {
                                lasti--;
                            }
                        }
                        lengthString = getRealLineWidth(lengths, istart, lasti);
                        mLineWidths.add(lengthString);
                        istart = i;
                        // The loop's i++ then resumes exactly at the new line's first char.
                        i--;
                        w = 0;
                        needModify = false;
                    }
                } else if (i == strLength - 1) {
                    realLine++;
                    mLineStrings.addElement(mTextString.substring(istart, strLength) + "\n");
                    lengthString = getRealLineWidth(lengths, istart, i);
                    mLineWidths.add(lengthString);
                } else if (emojiCharsCount > 0) {
                    // Every unit of the emoji gets mEmojiWidth, so the drawing pen skips it
                    // correctly, and i jumps past its remaining units.
                    for (int j = i; j <= i + emojiCharsCount - 1; j++) {
                        lengths[j] = mEmojiWidth;
                    }
                    i = i + emojiCharsCount - 1;
                    if (i >= strLength - 1) {
                        realLine++;
                        mLineStrings.addElement(mTextString.substring(istart, strLength) + "\n");
                        lengthString = getRealLineWidth(lengths, istart, i);
                        mLineWidths.add(lengthString);
                    }
                }
            }
        }

        mTextHeight = realLine * fontSize + 2;
        int totalIndex = 0;
        int autoLineCount = 0;
        // totalIndex tracks the position in lengths of the char being drawn.
        for (i = 0; i < realLine; i++) {
            // Each time an array take one line
            String str = mLineStrings.elementAt(i);
            float str_length = mLineWidths.elementAt(i);
            // An empty slice can come from a break that returns the line's own start.
            if (TextUtils.isEmpty(str)) { // Empty line: only advance the index.
                ++totalIndex;
            } else {
                if (auto_linespace.size() > 0 && autoLineCount < auto_linespace.size()
                        && i == auto_linespace.get(autoLineCount)) {
                    ++autoLineCount;
                }
                int length = str.length();
                int lastTotalIndex = totalIndex;
                int realStrLength = str.length();
                int startPosition = 0;
                // Up to two trailing spaces are left out of realStrLength, so the gaps are shared
                // only among the visible chars.
                for (int j = 0; j < 2; j++) {
                    if (str.charAt(realStrLength - 1) == CHAR_SPACE) {
                        realStrLength--;
                    }
                }

                // Used only when the line is drawn whole; the justified path draws the space at
                // its stored width.
                if (str.charAt(0) == CHAR_SPACE) { // Skip a leading space.
                    startPosition = 1;
                }

                // A line ending in rear punctuation is narrowed by one and a
                // half space widths
                if (isRearPunctuation(str.charAt(length - 1)) && str_length < mTextWidth) {
                    str_length = str_length - mSpaceFontWidth - mSpaceFontWidth / 2;
                }

                // Gap between characters when justifying
                charGap = (mTextWidth - str_length) / (realStrLength - 1);

                // Lines that end in '\n' (hard breaks and the final line) and texts without Hanzi
                // are not justified.
                if (charGap > 0 && str.charAt(length - 1) != '\n' && mIsNeedToJustify) {
                    for (int j = 0; j < realStrLength; j++) {
                        int count = getEmojiCharsCount(str, j);
                        String drawString = "";
                        if (count > 0) {
                            drawString = str.substring(j, j + count);
                            j = j + count - 1;
                            // The emoji's first char carries its width; the rest are skipped.
                            totalIndex = totalIndex + count - 1;
                        } else {
                            drawString = str.substring(j, j + 1);
                        }
                        // Each single line break passed so far lowers the line by three fifths of
                        // a pitch.
                        float f = y + fontSize * i + 3.0f * fontSize / 5.0f * autoLineCount;
                        canvas.drawText(drawString, x, f, mPaint);
                        // The pen moves by the char's stored width plus the shared gap.
                        x = x + charGap + lengths[totalIndex];
                        totalIndex++;
                    }
                } else {// Draw the line as a whole.
                    totalIndex = totalIndex + str.length();
                    if (str.charAt(length - 1) != '\n') {
                        str = str.substring(startPosition);
                    } else {
                        // The trailing '\n' is cut off so it is not drawn.
                        str = str.substring(startPosition, length - 1);
                    }
                    float f = y + fontSize * i + 3.0f * fontSize / 5.0f * autoLineCount;
                    canvas.drawText(str, x, f, mPaint);
                }

                // Lines are consecutive slices of mTextString, so adding each slice length keeps
                // totalIndex aligned with lengths whichever path drew the line.
                totalIndex = lastTotalIndex + length;
                x = 0;
            }
        }
    }

    private float getSpaceFontWidth() {
        float[] widths = new float[1];
        mPaint.getTextWidths(String.valueOf(CHAR_SPACE), widths);
        return widths[0];
    }

    /**
     * Sums widths over the half-open range [start, end); it gives 0 when end is not above start.
     */
    private float getRealLineWidth(float[] lengths, int start, int end) {
        float realLength = 0;
        for (int i = start; i < end; i++) {
            realLength += lengths[i];
        }
        return realLength;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height comes from the text's line count, which initHeight recomputes on every measure.
        int measuredHeight = measureHeight(heightMeasureSpec);
        int measuredWidth = measureWidth(widthMeasureSpec);
        // TextView's own measure of its empty text runs first, so the text's size replaces it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
        // Also sets fixed LinearLayout params of the measured size on the view.
        setLayoutParams(new LinearLayout.LayoutParams(measuredWidth, measuredHeight));
    }

    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        initHeight();
        result = (int) mTextHeight;

        // AT_MOST caps the text height at the spec size, EXACTLY takes the spec size, and
        // UNSPECIFIED keeps the text height.
        if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(result, specSize);
        } else if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        }
        return result;
    }
    
    /**
     * Runs the same break walk as onDraw without storing lines. Height is lines × pitch + 20 + 3/5
     * pitch per single break; with a pitch of 40, three lines and one single break, that is 120 +
     * 20 + 24 = 164.
     */
    private void initHeight() {
        mTextHeight = 0;
        // 20 offset
        int offset = 20;
        int line = 0;
        int istart = 0;
        int i;
        float w = 0;// String Length
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // Height of one line including line spacing
        float fontSize = fm.descent - fm.top + mTextLineSpace;
        int length = mTextString.length();
        boolean isNewLine = false;
        boolean needModify = false;
        int autoLineSpaceCount = 0;
        for (i = 0; i < length; i++) {
            char ch = mTextString.charAt(i);

            float[] widths = new float[1];
            String str = String.valueOf(ch);
            mPaint.getTextWidths(str, widths);
            // A space right after a line break takes no width.
            if (isNewLine && ch == CHAR_SPACE) {
                // Nothing is zeroed here, as no per-char widths are kept; only w is held back.
                needModify = true;
            }

            if (ch == CHAR_ENTER) {// Hard line break
                line++;
                isNewLine = true;
                istart = i + 1;
                w = 0;
                needModify = false;

                // Single line break between two non-empty lines
                if (i > 0 && i < length - 1
                        && mTextString.charAt(i - 1) != CHAR_ENTER
                        && mTextString.charAt(i + 1) != CHAR_ENTER) {
                    autoLineSpaceCount++;
                }
            } else {
                int emojiCharsCount = getEmojiCharsCount(mTextString, i);
                if (!needModify || !isNewLine) {
                    w += (emojiCharsCount > 0 ? mEmojiWidth : widths[0]);
                }
                isNewLine = false;
                if (w > mTextWidth) {
                    if (shouldBreakLine(ch, i)) {
                        line++;
                        isNewLine = true;
                        i = getLastIndex(istart, i);
                        // Skip up to two trailing spaces
                        int lasti = i;
                        for (int j = 0; j < 2; j++) {
                            if (mTextString.charAt(lasti - 1) == CHAR_SPACE) {
                                lasti--;
                            }
                        }
                        istart = i;
                        i--;
                        w = 0;
                        needModify = false;
                    }
                } else if (i == length - 1) {
                    // The last char closes the final line.
                    line++;
                } else if (emojiCharsCount > 0) {
                    // Skips the emoji's remaining units; reaching the end closes the final line.
                    i = i + emojiCharsCount - 1;
                    if (i >= length - 1) {
                        line++;
                    }
                }
            }
        }
        mTextHeight = line * fontSize + offset + (3.0f * fontSize / 5.0f) * autoLineSpaceCount;
    }
    
    /**
     * Returns the index where the next line starts. It reads curIndex - 1, so curIndex must be at
     * least 1. The space branch also reads curIndex + 1 when that is in the text.
     */
    private int getLastIndex(int lineBeginIndex, int curIndex) {
        int index = curIndex;
        char curChar = mTextString.charAt(curIndex);
        // A front punctuation just before the overflow char is moved down with it.
        if (isFrontPunctuation(mTextString.charAt(curIndex - 1))) {
            index = curIndex - 1;
        } else if (isHanzi(curChar)) {
            index = curIndex;
        } else if (isFrontPunctuation(curChar)) {
            index = curIndex;
        } else if (curChar == CHAR_SPACE && curIndex != (mTextString.length() - 1)
                && isRearPunctuation(mTextString.charAt(curIndex + 1))) {
            index = curIndex - 1;
        } else if (isRearPunctuation(curChar) && curIndex != (mTextString.length() - 1)) {
            if (isRearPunctuation(mTextString.charAt(curIndex - 1))) {
                index = curIndex - 2;
            } else {
                index = curIndex - 1;
            }
        } else if (isRearPunctuation(curChar) && curIndex == (mTextString.length() - 1)) {
            index = curIndex;
            for (int i = curIndex; i > lineBeginIndex; i--) {
                curChar = mTextString.charAt(i);
                if (isFrontPunctuation(curChar)) {
                    index = i;
                    break;
                }
                if (curChar != CHAR_SPACE && !isHanzi(curChar)) {
                    continue;
                }
                if (isRearPunctuation(mTextString.charAt(i + 1))) { // Solve continuous punctuation contains a white space.
                    index = i;
                } else {// Break after the space or Hanzi.
                    index = i + 1;
                }
                break;
            }
        } else if ((curChar == CHAR_SPACE || curChar == CHAR_ENTER)) {
            index = curIndex;
        } else {
            // Scans back no further than lineBeginIndex + 1. If no front punctuation, space or
            // Hanzi is found, index stays at curIndex and the word is split at the overflow char.
            for (int i = curIndex; i > lineBeginIndex; i--) {
                curChar = mTextString.charAt(i);
                // A front punctuation starts the next line.
                if (isFrontPunctuation(curChar)) {
                    index = i;
                    break;
                }
                if (curChar != CHAR_SPACE && !isHanzi(curChar)) {
                    continue;
                }
                // i + 1 is at most curIndex here, because the char at curIndex is never a space or
                // Hanzi in this branch.
                if (isRearPunctuation(mTextString.charAt(i + 1))) { // Solve continuous punctuation contains a white space.
                    index = i;
                } else {// Break after the space or Hanzi.
                    index = i + 1;
                }
                break;
            }
        }

        return index;
    }
    
    /**
     * True when any char falls in the same range isHanzi checks.
     */
    private boolean hasHanzi(String str) {
        String regEx = "[\\u4e00-\\u9fa5]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        if (m.find()) {
            return true;
        }
        return false;
    }
    private int measureWidth(int measureSpec) {
        // 500 px is kept when the spec is UNSPECIFIED; the other modes take the spec size.
        int result = 500;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.AT_MOST) {
            result = specSize;
        } else if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        }
        return result;
    }
    
    public void SetText(String text) {
        
        // The flag is decided from the text before spaces are inserted.
        if (hasHanzi(text)) {
            mIsNeedToJustify = true;
        } else {
            mIsNeedToJustify = false;
        }
        // For example, "abc中文" is stored as "abc 中文".
        mTextString = addSpaceIfENConnectedCN(text); // Add a space between EN letters/digits
        // and adjacent CN characters.
    }
    
    private boolean isPunctuation(char ch) {
        // Tabs, emoji units and any symbol outside these groups count as punctuation.
        return !isHanzi(ch) && !isLetterOrDigit(ch) && ch != CHAR_SPACE && ch != CHAR_ENTER;
    }

    private boolean isLetterOrDigit(char c) {
        return Character.isLetterOrDigit(c);
    }

    private boolean shouldBreakLine(char ch, int index) {
        // Returns false only when ch is a non-front punctuation that is not last and is followed
        // by a non-punctuation char. For example, an overflow at ',' in "a,b" waits for the break
        // at 'b'.
        boolean result = true;
        if (isFrontPunctuation(ch)) {
            result = true;
        } else if (index < mTextString.length() - 1 && CHAR_ENTER != ch) {
            char nextCh = mTextString.charAt(index + 1);
            if (isPunctuation(ch) && !isPunctuation(nextCh)) {
                result = false;
            }
        }
        return result;
    }

    private boolean isRearPunctuation(char ch) {
        for (char element : END_PUNCTUATION) {
            if (element == ch) {
                return true;
            }
        }
        return false;
    }

    private boolean isFrontPunctuation(char c) {
        int length = FRONT_PUNCTUATION.length;
        for (int i = 0; i < length; i++) {
            if (FRONT_PUNCTUATION[i] == c) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each char passes through shouldAddSpace, which decides whether a space goes before it.
     */
    private String addSpaceIfENConnectedCN(String string) {
        char[] arr = string.toCharArray();
        int length = arr.length;
        char currentChar;
        StringBuilder sb = new StringBuilder();
        previousType = 0;
        for (int i = 0; i < length; i++) {
            currentChar = arr[i];

            if (shouldAddSpace(currentChar)) {
                sb.append(CHAR_SPACE);
            }

            sb.append(currentChar);
        }

        return sb.toString();
    }

    private boolean shouldAddSpace(char currentChar) {
        boolean result = false;
        // Hanzi are tested first because Character.isLetterOrDigit is also true for them; letters
        // outside the Hanzi range, other CJK ideographs included, count as type 1.
        if (isHanzi(currentChar)) {
            currentType = CHAR_TYPE_HANZI;
        } else if (isLetterOrDigit(currentChar)) {
            currentType = CHAR_TYPE_LETTER_OR_DIGIT;
        } else if (isChinese(currentChar)) {
            currentType = CHAR_TYPE_CHINESE_PUNCTUATION;
        } else if (currentChar == CHAR_ENTER || currentChar == CHAR_TAB
                || currentChar == CHAR_SPACE) {
            currentType = 0;
        } else {
            // Other symbols count as letters, so "a,中" becomes "a, 中".
            currentType = CHAR_TYPE_LETTER_OR_DIGIT;
        }
        // '@' is type 0 and gets a space before it only when a Hanzi precedes it.
        if (currentChar == '@') {
            currentType = 0;
            if (previousType == CHAR_TYPE_HANZI) { // Put a space between a Hanzi
                // and a following '@'
                previousType = currentType;
                return true;
            }
        }

        if ((previousType + currentType) == CHAR_TYPE_EN_OR_DIGIT_CONNECTED_CN) {
            result = true;
        }
        // addSpaceIfENConnectedCN clears previousType, so a text's first char gets no space.
        previousType = currentType;
        return result;
    }

    /**
     * True for chars in the blocks isChinese accepts that lie outside the Hanzi range.
     */
    private static boolean isChinesePunctuation(char c) {
        return (isChinese(c) && !isHanzi(c));
    }

    private static boolean isChinese(char c) {
        // Block membership is judged on a single char value.
        Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
        if (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
                || ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
                || ub == Character.UnicodeBlock.GENERAL_PUNCTUATION) {
            return true;
        }
        return false;
    }
    
    private static boolean isHanzi(char c) {
        // Range bounds are inclusive.
        if (c >= 0x4E00 && c <= 0x9FA5) {
            return true;
        }
        return false;
    }

}
