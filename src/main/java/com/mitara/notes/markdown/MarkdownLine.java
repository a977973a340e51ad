package com.mitara.notes.markdown;

import android.graphics.Paint;

import com.mitara.notes.markdown.MarkdownConstances.MarkdownTag;
import com.mitara.notes.widget.NotesLine;

import java.util.ArrayList;
import java.util.List;

// TODO part B
public class MarkdownLine {
    private Paint mPaint = new Paint();
    private Paint mBoldPaint = new Paint();
    private List<NotesLine> mNotesLines = new ArrayList<NotesLine>();
    private MarkdownTag mTag = MarkdownTag.noMarkdown;

    public MarkdownLine(ComplexString cs, float viewWidth, float textSize, int textColor, float big,
            float middle, float small, float listMarginLeft, float quoteContentMarginLeft, int mdTitleFlag) {
    }

    public float getFontHeight() {
        return 0;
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
