package com.mitara.notes.markdown;

import android.graphics.Paint;

import com.mitara.notes.markdown.MarkdownConstances.MarkdownTag;
import com.mitara.notes.utils.CharacterUtils;
import com.mitara.notes.utils.NStringUtils;
import com.mitara.notes.widget.NotesLine;

import java.util.ArrayList;
import java.util.List;

/**
 * One line of a note: its markdown tag, its content without the markers, its paints and its rows
 * wrapped to the width MarkdownView draws that tag into.
 */
public class MarkdownLine {
    /**
     * Each row: the tag with sLen/eLen, the tag spelling its start marker (tagStrVal) when that is
     * another tag, and the tag spelling its end marker when it has one. Rows are tried in order and
     * the first that fits wins, so longer start markers come first: "#" is a prefix of "##" and
     * "###", "[" of "[#", ">" of ">*".
     */
    private static final MarkdownTag[][] TAGS = {
            {MarkdownTag.headCenterSmallTrim, MarkdownTag.headCenterSmallTrimS, MarkdownTag.headCenterSmallTrimE},
            {MarkdownTag.centerSmallTitle, MarkdownTag.centerSmallTitleS, MarkdownTag.centerSmallTitleE},
            {MarkdownTag.headCenterMiddleTrim, MarkdownTag.headCenterMiddleTrimS, MarkdownTag.headCenterMiddleTrimE},
            {MarkdownTag.headCenterSmall, MarkdownTag.headCenterSmallS, MarkdownTag.headCenterSmallE},
            {MarkdownTag.centerMiddleTitle, MarkdownTag.centerMiddleTitleS, MarkdownTag.centerMiddleTitleE},
            {MarkdownTag.centerSmallTitleTrim, MarkdownTag.centerSmallTitleSTrim, MarkdownTag.centerSmallTitleETrim},
            {MarkdownTag.smallTitle},
            {MarkdownTag.headCenterBigTrim, MarkdownTag.headCenterBigTrimS, MarkdownTag.headCenterBigTrimE},
            {MarkdownTag.headCenterMiddle, MarkdownTag.headCenterMiddleS, MarkdownTag.headCenterMiddleE},
            {MarkdownTag.centerBigTitle, MarkdownTag.centerBigTitleS, MarkdownTag.centerBigTitleE},
            {MarkdownTag.centerMiddleTitleTrim, MarkdownTag.centerMiddleTitleSTrim, MarkdownTag.centerMiddleTitleETrim},
            {MarkdownTag.centerBold, MarkdownTag.centerBoldStart, MarkdownTag.centerBoldEnd},
            {MarkdownTag.smallTitleTrim},
            {MarkdownTag.middleTitle},
            {MarkdownTag.quoteListSpace, MarkdownTag.quoteListAA},
            {MarkdownTag.quoteListSpace, MarkdownTag.quoteListBB},
            {MarkdownTag.quoteListSpace, MarkdownTag.quoteListCC},
            {MarkdownTag.headCenterBig, MarkdownTag.headCenterBigS, MarkdownTag.headCenterBigE},
            {MarkdownTag.centerBigTitleTrim, MarkdownTag.centerBigTitleSTrim, MarkdownTag.centerBigTitleETrim},
            {MarkdownTag.middleTitleTrim},
            {MarkdownTag.bigTitle},
            {MarkdownTag.list, MarkdownTag.listA},
            {MarkdownTag.list, MarkdownTag.listB},
            {MarkdownTag.list, MarkdownTag.listC},
            {MarkdownTag.quoteList, MarkdownTag.quoteListA},
            {MarkdownTag.quoteList, MarkdownTag.quoteListB},
            {MarkdownTag.quoteList, MarkdownTag.quoteListC},
            {MarkdownTag.center, MarkdownTag.centerS, MarkdownTag.centerE},
            {MarkdownTag.bigTitleTrim},
            {MarkdownTag.quote},
    };

    private Paint mPaint = new Paint();
    private Paint mBoldPaint = new Paint();
    private List<NotesLine> mNotesLines = new ArrayList<NotesLine>();
    private MarkdownTag mTag = MarkdownTag.noMarkdown;
    private float mFontHeight;

    public MarkdownLine(ComplexString cs, float viewWidth, float textSize, int textColor, float big,
            float middle, float small, float listMarginLeft, float quoteContentMarginLeft, int mdTitleFlag) {
        String content = cs.getContentString();
        int startLen = 0;
        int endLen = 0;
        for (MarkdownTag[] row : TAGS) {
            String start = row[row.length > 1 ? 1 : 0].tagStrVal;
            String end = row.length > 2 ? row[2].tagStrVal : null;
            if (content.startsWith(start) && (end == null
                    || (content.length() >= row[0].sLen + row[0].eLen && content.endsWith(end)))) {
                mTag = row[0];
                startLen = row[0].sLen;
                endLen = row[0].eLen;
                break;
            }
        }
        if (mTag == MarkdownTag.noMarkdown && NStringUtils.isStartNumberList(content)) {
            mTag = MarkdownTag.numberList;
        }

        // A list's marker becomes the list head (both 2 characters); a quote list keeps the head's
        // dot in place of its bullet. The bold specs move back by what the start lost.
        String head = "";
        if (mTag == MarkdownTag.list) {
            head = MarkdownConstances.MD_LIST_HEAD;
        } else if (mTag == MarkdownTag.quoteList || mTag == MarkdownTag.quoteListSpace) {
            head = MarkdownConstances.MD_LIST_HEAD.substring(0, 1);
        }
        content = head + content.substring(startLen, content.length() - endLen);
        int shift = startLen - head.length();
        ArrayList<BoldSpec> specs = new ArrayList<BoldSpec>();
        for (BoldSpec bs : cs.getBoldSpecs()) {
            BoldSpec moved = new BoldSpec();
            moved.start = Math.max(bs.start - shift, 0);
            moved.end = Math.min(bs.end - shift, content.length());
            moved.content = bs.content;
            moved.fullContent = bs.fullContent;
            if (moved.start < moved.end) {
                specs.add(moved);
            }
        }

        int level = getTitleLevel(mTag);
        float size = textSize;
        if (level >= 0) {
            // The heading levels the note holds take the sizes in order: a note with only "##"
            // and "###" draws "##" big and "###" middle.
            float[] sizes = {big, middle, small};
            int rank = 0;
            for (int i = 0; i < level; i++) {
                if ((mdTitleFlag & (1 << i)) != 0) {
                    rank++;
                }
            }
            size = sizes[rank];
        }
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(size);
        mPaint.setColor(textColor);
        mBoldPaint.setFlags(mPaint.getFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
        mBoldPaint.setTextSize(size);
        mBoldPaint.setColor(textColor);
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        mFontHeight = fm.descent - fm.top;

        float width = viewWidth;
        if (mTag == MarkdownTag.list || mTag == MarkdownTag.numberList) {
            width = viewWidth - listMarginLeft;
        } else if (mTag == MarkdownTag.quote || mTag == MarkdownTag.quoteList || mTag == MarkdownTag.quoteListSpace) {
            width = viewWidth - quoteContentMarginLeft;
        }
        wrap(content, specs, width);
    }

    /**
     * 0 for "#" titles, 1 for "##", 2 for "###" (plain and centred forms), -1 for other lines.
     */
    private static int getTitleLevel(MarkdownTag tag) {
        switch (tag) {
            case bigTitle:
            case bigTitleTrim:
            case centerBigTitle:
            case centerBigTitleTrim:
            case headCenterBig:
            case headCenterBigTrim:
                return 0;
            case middleTitle:
            case middleTitleTrim:
            case centerMiddleTitle:
            case centerMiddleTitleTrim:
            case headCenterMiddle:
            case headCenterMiddleTrim:
                return 1;
            case smallTitle:
            case smallTitleTrim:
            case centerSmallTitle:
            case centerSmallTitleTrim:
            case headCenterSmall:
            case headCenterSmallTrim:
                return 2;
            default:
                return -1;
        }
    }

    /**
     * Fills each row with code points while they fit in width (at least one a row). A row does not
     * end inside an English word, nor with the space before it, when that space is on the row: the
     * row breaks at the space, which starts the next row. Closing punctuation never starts a row:
     * the code point before it moves down with it.
     */
    private void wrap(String content, ArrayList<BoldSpec> specs, float width) {
        int[] codePoints = NStringUtils.toCodePoints(content);
        float[] widths = new float[codePoints.length];
        for (int i = 0; i < codePoints.length; i++) {
            widths[i] = CharacterUtils.measureCodePointWidth(mPaint, codePoints[i]);
        }
        int start = 0;
        int charStart = 0;
        while (start < codePoints.length) {
            int end = start;
            float lineWidth = 0;
            while (end < codePoints.length && (end == start || lineWidth + widths[end] <= width)) {
                lineWidth += widths[end];
                end++;
            }
            if (end < codePoints.length) {
                end = findBreak(codePoints, start, end);
            }
            int[] lineCodePoints = new int[end - start];
            float[] lineWidths = new float[end - start];
            System.arraycopy(codePoints, start, lineCodePoints, 0, end - start);
            System.arraycopy(widths, start, lineWidths, 0, end - start);
            String line = new String(lineCodePoints, 0, lineCodePoints.length);
            int charEnd = charStart + line.length();
            NotesLine notesLine = new NotesLine(line, lineCodePoints, lineWidths, start > 0 && codePoints[start] == ' ');
            for (BoldSpec bs : specs) {
                int s = Math.max(bs.start, charStart);
                int e = Math.min(bs.end, charEnd);
                if (s < e) {
                    BoldSpec part = new BoldSpec();
                    part.start = s - charStart;
                    part.end = e - charStart;
                    part.content = content.substring(s, e);
                    part.fullContent = bs.fullContent;
                    notesLine.addBoldSpec(part);
                }
            }
            mNotesLines.add(notesLine);
            start = end;
            charStart = charEnd;
        }
    }

    /**
     * end is the first code point that did not fit on the row begun at start.
     */
    private static int findBreak(int[] codePoints, int start, int end) {
        int c = codePoints[end];
        if (CharacterUtils.isEngLetterOrDigit(c)) {
            for (int i = end - 1; i > start; i--) {
                if (codePoints[i] == ' ') {
                    return i;
                } else if (!CharacterUtils.isEngLetterOrDigit(codePoints[i])) {
                    break;
                }
            }
        } else if (CharacterUtils.isEndPun(c) && end - 1 > start) {
            return end - 1;
        }
        return end;
    }

    public float getFontHeight() {
        return mFontHeight;
    }

    public Paint getPaint() {
        return mPaint;
    }

    public Paint getBoldPaint() {
        return mBoldPaint;
    }

    public List<NotesLine> getNotesLines() {
        return mNotesLines;
    }

    public MarkdownTag getMarkdownTag() {
        return mTag;
    }
}
