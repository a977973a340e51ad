/*
 * A TextView that draws markdown notes itself instead of using TextView's text layout. setText
 * stores the text and requests layout. The next onMeasure parses it into MarkdownLine objects at
 * the measured width, sums their heights and keeps both until the next setText. onDraw then walks
 * the lines from the top, draws a vertical bar beside quotes, and passes each wrapped NotesLine to
 * drawSideAlignComplexLine. That method chooses between justified drawing, which spreads spare
 * width between code points, and plain drawing with bold spans and list dots.
 */
package com.mitara.notes.markdown.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

import com.mitara.notes.R;
import com.mitara.notes.markdown.BoldSpec;
import com.mitara.notes.markdown.MarkdownConstances.MarkdownTag;
import com.mitara.notes.markdown.MarkdownLine;
import com.mitara.notes.markdown.MarkdownLineParser;
import com.mitara.notes.utils.CharacterUtils;
import com.mitara.notes.utils.NStringUtils;
import com.mitara.notes.widget.NotesLine;

import java.util.ArrayList;
import java.util.List;

public class MarkdownView extends TextView {
    private static final boolean DEBUG = false;
    /**
     * A line is justified only when it fills more than 90% of the available width: 950 of 1000
     * qualifies, 850 does not.
     */
    private static final float sLINE_VIEW_WIDTH_RATIO = 0.9f;
    /**
     * Filled by onMeasure and read by onDraw, so the view has to be measured before it is drawn.
     */
    private List<MarkdownLine> mMarkdownLines = null;
    private MarkdownLineParser formatter;
    private float mMaxTextWidth = 0;
    /**
     * mMaxTextWidth is the full measured width; mOneTextLineWidth is that width minus horizontal
     * padding, the width lines are justified against.
     */
    private float mOneTextLineWidth = 0;
    private float mLineSpacingExtra = 0;
    /**
     * Line spacing extra is scaled by this factor both in onDraw and in measureHeight, so drawn
     * and measured heights agree.
     */
    private float mult = 1.2f;

    private String mTextContent;
    private boolean mIsEnableSideAlign = true;
    private float mQuoteLineMarginLeft = 0;
    private Paint mQuotePaint = new Paint();
    private float mTitleBigSize = 0;
    private float mTitleMiddleSize = 0;
    private float mTitleSmallSize = 0;
    private float mQuoteContentMarginLeft = 0;
    private float mContentMarginTop = 0;
    private float mListMarginLeft = 0;
    private Rect rect = new Rect();
    private RectF mViewRect = new RectF();
    /**
     * Passed to the parser as mdTitleFlag. A change through setMarkdownTitleTag takes effect at
     * the next parse, which happens only after setText.
     */
    private int mTitleTag = 7;
    private float mListHeadPointR = 0;
    /**
     * 0 means the text still has to be parsed. If measureHeight returns 0, parsing repeats on
     * every measure pass.
     */
    private int height = 0;

    /**
     * Reads no styled attributes, so margins, title sizes and the list dot radius stay 0.
     */
    public MarkdownView(Context context) {
        super(context);
    }

    public MarkdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mListHeadPointR = context.getResources().getDimension(R.dimen.markdown_list_head_point_r);
        // Read once here, so spacing set later through setLineSpacing is not picked up.
        mLineSpacingExtra = getLineSpacingExtra();
        // The indices 0 to 8 are positions in R.styleable.MarkDownView and must follow the
        // declared attribute order: 0 quote bar colour, 1 bar width, 2 bar margin, 3 to 5 big,
        // middle and small title sizes, 6 quote text margin, 7 top margin, 8 list margin.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MarkDownView);
        int quoteLineColor = typedArray.getColor(0, Color.BLACK);
        float quoteLineMarginLeft = typedArray.getDimension(2, 0);
        float quoteLineWidth = typedArray.getDimension(1, 1);
        mTitleBigSize = typedArray.getDimension(3, 0);
        mTitleMiddleSize = typedArray.getDimension(4, 0);
        mTitleSmallSize = typedArray.getDimension(5, 0);
        mQuoteContentMarginLeft = typedArray.getDimension(6, 0);
        mContentMarginTop = typedArray.getDimension(7, 0);
        mListMarginLeft = typedArray.getDimension(8, 0);
        mQuotePaint.setAntiAlias(true);
        mQuotePaint.setColor(quoteLineColor);
        mQuotePaint.setStrokeWidth(quoteLineWidth);
        mQuoteLineMarginLeft = quoteLineMarginLeft;
        typedArray.recycle();
    }

    /**
     * Like the one-argument constructor, this reads none of the MarkDownView attributes.
     */
    public MarkdownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // The buffer type is dropped and super.setText is not called; the text goes only to
        // setTextContent.
        setTextContent(text);
    }

    public void setMarkdownTitleTag(int tag) {
        mTitleTag = tag;
    }

    /**
     * text must be non-null. formatter is created only here, so setText has to run before the first
     * measure. A new text is parsed again at the next measure.
     */
    private void setTextContent(CharSequence text) {
        mTextContent = NStringUtils.addSpaceIfENConnectedCN(text.toString());
        formatter = new MarkdownLineParser();
        // Resetting height makes the next onMeasure parse again, and requestLayout schedules that
        // measure.
        height = 0;
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // y is used as the text baseline. It starts at the styled top margin, and each wrapped
        // line moves it down by lineHeight.
        float y = mContentMarginTop;
        for (MarkdownLine mdLine : mMarkdownLines) {
            float paddingLeft = getPaddingLeft();
            // Same formula as in measureHeight, so the drawn lines fill exactly the measured
            // height.
            float lineHeight = mdLine.getFontHeight() + mLineSpacingExtra * mult;
            Paint normalTextPaint = mdLine.getPaint();
            Paint boldPaint = mdLine.getBoldPaint();
            List<NotesLine> noteLines = mdLine.getNotesLines();
            if (isQuoteTag(mdLine)) {
                // The bar starts one font height above the first baseline and spans one lineHeight
                // per wrapped line; three lines at lineHeight 40 give a 120-pixel bar.
                float startQuoteY = y - mdLine.getFontHeight();
                float quoteLine_X = mQuoteLineMarginLeft + paddingLeft;
                canvas.drawLine(quoteLine_X, startQuoteY, quoteLine_X, startQuoteY + noteLines.size() * lineHeight, mQuotePaint);
            }

            for (int i = 0; i < noteLines.size(); i++) {
                NotesLine notesLine = noteLines.get(i);
                String str = notesLine.toString();

                // List lines are indented by the list margin, and their justification width
                // shrinks by the same amount.
                if (mdLine.getMarkdownTag() == MarkdownTag.list || mdLine.getMarkdownTag() == MarkdownTag.numberList) {
                    drawSideAlignComplexLine(canvas, paddingLeft + mListMarginLeft, y,
                            normalTextPaint, boldPaint, notesLine, str, mdLine.getMarkdownTag(), getOneLineWidth() - mListMarginLeft);
                } else if (isCenterTag(mdLine)) {
                    // Centres the string in the full view width, ignoring padding: width 1000 and
                    // text 400 give x = 300. The negative width passed on makes the justify ratio
                    // negative, so centered lines are never spread.
                    float x = (getWidth() - normalTextPaint.measureText(str)) / 2;
                    drawSideAlignComplexLine(canvas, x, y, normalTextPaint, boldPaint, notesLine, str, mdLine.getMarkdownTag(), -getOneLineWidth());
                } else if(isQuoteTag(mdLine)){
                    drawSideAlignComplexLine(canvas, paddingLeft + mQuoteContentMarginLeft, y, normalTextPaint, boldPaint, notesLine, str, mdLine.getMarkdownTag(), getOneLineWidth() - mQuoteContentMarginLeft);
                } else {
                    drawSideAlignComplexLine(canvas, paddingLeft, y, normalTextPaint, boldPaint, notesLine, str, mdLine.getMarkdownTag(), getOneLineWidth());
                }
                // Wrapped lines advance y between each other, and the step after the loop
                // separates this block from the next. A MarkdownLine with no NotesLines still
                // takes one lineHeight, matching measureHeight.
                if (i < noteLines.size() - 1) {
                    y += lineHeight;
                }
            }
            y += lineHeight;
        }
    }

    private boolean isQuoteTag(MarkdownLine mdLine) {
        MarkdownTag t = mdLine.getMarkdownTag();
        return t == MarkdownTag.quote || t == MarkdownTag.quoteList || t == MarkdownTag.quoteListSpace;
    }

    private float getOneLineWidth() {
        return mOneTextLineWidth;
    }

    /**
     * Justifies when side alignment is on (nothing in this class turns it off), the line's width
     * ratio exceeds 0.9 and NStringUtils.isContainsOtherLanguage reports false for its code
     * points. For example, 920 of 1000 gives 0.92.
     */
    private boolean isCanDrawSideAlign(NotesLine notesLine, float canvasWidth) {
        return mIsEnableSideAlign
                && (notesLine.getLineWidth() / canvasWidth) > sLINE_VIEW_WIDTH_RATIO
                && !NStringUtils.isContainsOtherLanguage(notesLine.getLineCodePoints())
                ;
    }

    /**
     * Covers plain center, the three bracket-first titles and their trim forms, the three
     * heading-first titles and their trim forms, and centerBold.
     */
    private boolean isCenterTag(MarkdownLine mdLine) {
        MarkdownTag tag = mdLine.getMarkdownTag();
        return tag == MarkdownTag.center ||
                tag == MarkdownTag.centerBigTitle ||
                tag == MarkdownTag.centerMiddleTitle ||
                tag == MarkdownTag.centerSmallTitle ||
                tag == MarkdownTag.centerSmallTitleTrim ||
                tag == MarkdownTag.centerMiddleTitleTrim ||
                tag == MarkdownTag.centerBigTitleTrim ||
                tag == MarkdownTag.headCenterBig ||
                tag == MarkdownTag.headCenterBigTrim ||
                tag == MarkdownTag.headCenterMiddle ||
                tag == MarkdownTag.headCenterMiddleTrim ||
                tag == MarkdownTag.headCenterSmall ||
                tag == MarkdownTag.headCenterSmallTrim ||
                tag == MarkdownTag.centerBold;
    }

    /**
     * Unjustified drawing. With bold specs, it draws the normal text before each span, then the
     * span with the bold paint, and after the last spec the remaining text, advancing x by
     * measured widths. Specs must be in ascending, non-overlapping order, since
     * substring(textStart, start) throws when start falls before the previous end.
     */
    private void drawComplexLine(Canvas canvas,float startDraw_X,float startDraw_Y
            ,Paint normalTextPaint,Paint bPaint,NotesLine notesLine,String str,MarkdownTag tag,float canvasWidth) {
        ArrayList<BoldSpec> toDrawSpec = notesLine.getBoldSpecs();
        float hasDrawLen = 0;
        if (!toDrawSpec.isEmpty()) {
            int textStart = 0;
            for (int j = 0; j < toDrawSpec.size(); j++) {
                BoldSpec boldSpec = toDrawSpec.get(j);
                // Negative bounds are clamped to 0 and an end past the string to its length; a
                // spec 3..99 on an 11-character line draws 3..11 in bold.
                int start = boldSpec.start <= 0?0:boldSpec.start;
                int end = boldSpec.end <= 0?0:boldSpec.end;
                if (boldSpec.end >= str.length()){
                    end = str.length();
                }
                hasDrawLen = startDraw_X;
                if (start > textStart) {
                    canvas.drawText(str, textStart, start, startDraw_X, startDraw_Y,normalTextPaint);
                }
                hasDrawLen += NStringUtils.measureStringLen(normalTextPaint, str.substring(textStart, start));
                bPaint.getTextBounds(str,0,start,rect);
                canvas.drawText(str, start, end, hasDrawLen, startDraw_Y, bPaint);
                hasDrawLen += NStringUtils.measureStringLen(bPaint, str.substring(start, end));
                // Trailing normal text is drawn only after the last spec; text between specs is
                // covered by the next iteration's start > textStart step.
                if (end < str.length() && j == toDrawSpec.size() - 1) {
                    canvas.drawText(str, end, str.length(), hasDrawLen, startDraw_Y,normalTextPaint);
                }
                textStart = end;
                // The next spec continues from where this bold span ended, both in characters and
                // in x.
                startDraw_X = hasDrawLen;
            }
        } else {
            if (isCanDrawSideAlign(notesLine,canvasWidth)) {
                drawLinkCodePoints(canvas, startDraw_X, startDraw_Y, normalTextPaint, notesLine, canvasWidth);
            } else {
                if(str.startsWith("\u25cf")) {
                    // list head: draw a dot in place of the bullet character
                    float[] everyCodePointWidth = notesLine.charWidths;
                    Paint.FontMetrics fm = normalTextPaint.getFontMetrics();
                    float fontHeight = fm.descent - fm.top;
                    canvas.drawCircle(startDraw_X + everyCodePointWidth[0] / 2, startDraw_Y - fontHeight / 4,
                            mListHeadPointR, normalTextPaint);
                    canvas.drawText(str.substring(1,str.length()), startDraw_X + everyCodePointWidth[0], startDraw_Y, normalTextPaint);
                } else {
                    canvas.drawText(str, startDraw_X, startDraw_Y, normalTextPaint);
                }
            }
        }
    }

    private void drawLinkCodePoints(Canvas canvas, float startDraw_X,
                                    float startDraw_Y, Paint drawPaint, NotesLine notesLine,float canvasWidth) {
        float blankW = 0;
        int[] codePoints = notesLine.getLineCodePoints();
        float[] everyCodePointWidth = notesLine.charWidths;
        float lineWidth = notesLine.getLineWidth();

        // A line ending in punctuation gets 40% of that last character's width added, so the
        // punctuation can extend past the edge instead of widening every gap.
        if (CharacterUtils.isEndPun(codePoints[codePoints.length - 1])) {
            canvasWidth = canvasWidth + everyCodePointWidth[everyCodePointWidth.length - 1] * 0.4f;
        }

        if (notesLine.isNeedAdjustStartX()) {
            blankW = drawPaint.measureText(" ");
            canvasWidth = canvasWidth + blankW;
        }

        float interval = (canvasWidth - lineWidth) / (codePoints.length - 1);

        // Drawing starts one space width plus one interval to the left. If the first code point is
        // a space of that width, the second one lands back at the original x.
        if (notesLine.isNeedAdjustStartX()) {
            startDraw_X = startDraw_X - (blankW + interval);
        }

        for (int i = 0; i < codePoints.length; i++) {
            char[] toDraw = Character.toChars(codePoints[i]);
            // A leading bullet is replaced by the list dot, centred in the bullet's width.
            if(i == 0 && new String(toDraw).startsWith("\u25cf")){
                Paint.FontMetrics fm = drawPaint.getFontMetrics();
                float fontHeight = fm.descent - fm.top;
                canvas.drawCircle(startDraw_X + everyCodePointWidth[i] / 2, startDraw_Y - fontHeight / 4,
                        mListHeadPointR, drawPaint);
            } else {
                canvas.drawText(toDraw, 0, toDraw.length, startDraw_X, startDraw_Y, drawPaint);
            }
            startDraw_X = startDraw_X + interval + everyCodePointWidth[i];
        }
    }

    /**
     * Chooses how a wrapped line is drawn. Justified lines with bold specs use the same spacing as
     * drawLinkCodePoints, with the paint chosen per code point; justified lines without specs go
     * to drawLinkCodePoints; all other lines go to drawComplexLine.
     */
    private void drawSideAlignComplexLine(Canvas canvas,float startDraw_X,float startDraw_Y
            ,Paint normalTextPaint,Paint boldPaint,NotesLine notesLine,String str,MarkdownTag tag,float canvasWidth) {
        ArrayList<BoldSpec> toDrawSpec = notesLine.getBoldSpecs();
        if (isCanDrawSideAlign(notesLine, canvasWidth)){
            if (!toDrawSpec.isEmpty()) {
                float blankW = 0;
                int[] codePoints = notesLine.getLineCodePoints();
                float[] everyCodePointWidth = notesLine.charWidths;
                float lineWidth = notesLine.getLineWidth();

                if (CharacterUtils.isEndPun(codePoints[codePoints.length - 1])) {
                    canvasWidth = canvasWidth + everyCodePointWidth[everyCodePointWidth.length - 1] * 0.4f;
                }

                if (notesLine.isNeedAdjustStartX()) {
                    blankW = normalTextPaint.measureText(" ");
                    canvasWidth = canvasWidth + blankW;
                }

                float interval = (canvasWidth - lineWidth) / (codePoints.length - 1);

                if (notesLine.isNeedAdjustStartX()) {
                    startDraw_X = startDraw_X - (blankW + interval);
                }

                for (int i = 0; i < codePoints.length; i++) {
                    Paint textPaint  = normalTextPaint;
                    char[] toDraw = Character.toChars(codePoints[i]);
                    for (BoldSpec bs : toDrawSpec) {
                        int start = bs.start <= 0 ? 0 : bs.start;
                        int end = bs.end <= 0 ? 0 : bs.end;
                        // A code point is bold when its index lies in any spec's [start, end); the
                        // first matching spec decides.
                        if (i >= start && i < end) {
                            textPaint = boldPaint;
                            break;
                        }
                    }
                    canvas.drawText(toDraw, 0, toDraw.length, startDraw_X, startDraw_Y, textPaint);
                    startDraw_X = startDraw_X + interval + everyCodePointWidth[i];
                }
            } else {
                drawLinkCodePoints(canvas, startDraw_X, startDraw_Y, normalTextPaint, notesLine, canvasWidth);
            }
        } else {
            drawComplexLine(canvas, startDraw_X, startDraw_Y, normalTextPaint, boldPaint, notesLine, str, tag, canvasWidth);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Parsing and height are computed only while height is 0, that is after setText. Later
        // measure passes reuse both, even if the spec changes.
        int width = measureMaxWidth(widthMeasureSpec);
        if (height == 0) {
            // The wrap width handed to the parser is the measured width minus horizontal padding;
            // formatter is non-null only after setText.
            mMarkdownLines = formatter.parse(mTextContent, width - getPaddingLeft() - getPaddingRight(), getTextSize(),
                    getTextColors().getDefaultColor(), mTitleBigSize, mTitleMiddleSize, mTitleSmallSize, mListMarginLeft, mQuoteContentMarginLeft,mTitleTag);
            height = measureHeight(heightMeasureSpec);
            // Schedules a redraw so onDraw uses the freshly parsed lines.
            postInvalidate();
        }
        setMeasuredDimension(width, height);
    }

    /**
     * AT_MOST and EXACTLY update the stored widths. UNSPECIFIED returns the last stored width,
     * which is 0 before the first other pass.
     */
    private int measureMaxWidth(int widthMeasureSpec) {
        int specMode = MeasureSpec.getMode(widthMeasureSpec);
        switch (specMode) {
            case MeasureSpec.AT_MOST: // wrap_content
            case MeasureSpec.EXACTLY: // match_parent or a fixed size
                mMaxTextWidth = MeasureSpec.getSize(widthMeasureSpec);
                // For example, 1080 wide with 24 of padding on each side gives a line width of
                // 1032.
                mOneTextLineWidth = mMaxTextWidth - getPaddingLeft() - getPaddingRight();
                break;
            default:
                break;
        }
        return (int) mMaxTextWidth;
    }

    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        float result = 0;
        for (MarkdownLine line : mMarkdownLines) {
            int lineSize = line.getNotesLines().size();
            // A MarkdownLine without wrapped lines, such as a blank one, still counts as one line.
            if (lineSize == 0) {
                lineSize = 1;
            }
            // With font height 40 and spacing extra 10, each wrapped line adds 40 + 10 × 1.2 = 52,
            // so three lines add 156.
            result += (line.getFontHeight() + mLineSpacingExtra * mult) * lineSize;
        }
        result = result + getPaddingBottom() + getPaddingTop();
        // AT_MOST caps the summed content height plus padding at specSize, EXACTLY takes specSize,
        // and UNSPECIFIED keeps it.
        if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(result, specSize);
        } else if (specMode == MeasureSpec.EXACTLY) {
            // No choice. Do what we are told.
            result = specSize;
        }
        return (int) result;
    }
}
