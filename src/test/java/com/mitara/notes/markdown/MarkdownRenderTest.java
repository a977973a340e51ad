/*
 * Tests for the markdown rendering path, in three groups. The first group inflates MarkdownView,
 * sets a note, and measures and draws it onto a canvas whose recorded text, circle and line calls
 * are then checked. The second group draws TwoSideAlignTextView and checks the NStringUtils text
 * helpers. The third group calls MarkdownLineParser directly, through the parse helper, to check
 * marker recognition and removal, bold ranges across wrapping, narrower widths for lists and
 * quotes, title sizes by level, and empty lines. Under LEGACY graphics each char is 1 px wide, so
 * every width, wrap point and x position in the expectations is a plain char count.
 */
package com.mitara.notes.markdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View.MeasureSpec;
import android.widget.LinearLayout;

import com.mitara.notes.R;
import com.mitara.notes.markdown.view.MarkdownView;
import com.mitara.notes.utils.NStringUtils;
import com.mitara.notes.utils.NotesLinkify.LinkSpec;
import com.mitara.notes.widget.NotesLine;
import com.mitara.notes.widget.TwoSideAlignTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowCanvas.TextHistoryEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * LEGACY graphics, which run alike on x86 and Arm (native graphics has no Linux Arm library):
 * every UTF-16 char measures 1 px, font metrics are 0, and the canvas records what is drawn.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class MarkdownRenderTest {

    @Test
    public void markdownNoteIsParsedMeasuredAndDrawn() {
        MarkdownView view = (MarkdownView) LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.markdown_view_item, null);
        // One line per marker form: headings with and without a space, centred headings, a bold
        // centred line, inline bold, a dash list, a numbered list, a quote, a quote list, and a
        // long plain line that must wrap at 40 px.
        view.setText("# Big\n##Mid\n### Small\n#[C1]\n[## C2]\n**[C3]**\n\na **bold** b\n- item\n1. one\n"
                + "> quote\n>* ql\nalpha bravo charlie delta echo foxtrot golf hotel");
        // Width is capped at 40 and height unbounded, so the measured height is the full content
        // height.
        view.measure(MeasureSpec.makeMeasureSpec(40, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Canvas canvas = new Canvas(Bitmap.createBitmap(40, view.getMeasuredHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);

        // Rows by baseline: a justified row is drawn one code point at a time.
        ShadowCanvas drawn = Shadows.shadowOf(canvas);
        List<String> rows = new ArrayList<String>();
        List<TextHistoryEvent> first = new ArrayList<TextHistoryEvent>();
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            TextHistoryEvent e = drawn.getDrawnTextEvent(i);
            // A new row starts when an event's y differs from the first event of the row before;
            // otherwise its text is appended, and first keeps each row's first event for its paint
            // and x.
            if (first.isEmpty() || first.get(first.size() - 1).y != e.y) {
                first.add(e);
                rows.add(e.text);
            } else {
                rows.set(rows.size() - 1, rows.get(rows.size() - 1) + e.text);
            }
        }
        // Every marker is gone from the drawn text; the bulleted rows keep only a leading space,
        // and the long line wraps before "golf".
        assertEquals(Arrays.asList("Big", "Mid", "Small", "C1", "C2", "C3", "a bold b", " item", "1. one",
                "quote", " ql", "alpha bravo charlie delta echo foxtrot", " golf hotel"), rows);

        DisplayMetrics dm = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        // Heading sizes are 26, 22 and 19 sp, scaled by scaledDensity, while the plain row uses
        // the view's own text size.
        assertEquals(26 * dm.scaledDensity, first.get(0).paint.getTextSize(), 0.01f);
        assertEquals(22 * dm.scaledDensity, first.get(1).paint.getTextSize(), 0.01f);
        assertEquals(19 * dm.scaledDensity, first.get(2).paint.getTextSize(), 0.01f);
        assertEquals(view.getTextSize(), first.get(6).paint.getTextSize(), 0.01f);
        // The centred "C1" is 2 px wide in a 40 px view, so it starts at (40 - 2) / 2 = 19.
        assertEquals(19f, first.get(3).x, 0.01f);
        // Both the centred bold "C3" row and an event of the "a bold b" row are drawn with
        // fake-bold paints.
        assertTrue(first.get(5).paint.isFakeBoldText() && drawn.getDrawnTextEvent(7).paint.isFakeBoldText());
        // The indents checked here are 10 dp + 1 px for the dash list, 10 dp for the numbered list
        // and 14 dp for the quote.
        assertEquals(10 * dm.density + 1, first.get(7).x, 0.01f);
        assertEquals(10 * dm.density, first.get(8).x, 0.01f);
        assertEquals(14 * dm.density, first.get(9).x, 0.01f);
        assertEquals(2, drawn.getCirclePaintHistoryCount());
        assertEquals(2, drawn.getLinePaintHistoryCount());
        // The justified row ends at the right edge.
        assertEquals(39f, drawn.getDrawnTextEvent(drawn.getTextHistoryCount() - 2).x, 0.01f);
        // 13 drawn rows and the empty line, one step each.
        assertEquals(14 * view.getLineSpacingExtra() * 1.2f, view.getMeasuredHeight(), 1f);

        // A new text is measured again, and a bounded wrap_content height is the content's.
        view.setText("a");
        // An EXACTLY width with an AT_MOST height of 1000 still gives only one row's height, so a
        // bounded height is not filled up.
        view.measure(MeasureSpec.makeMeasureSpec(40, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST));
        assertEquals(view.getLineSpacingExtra() * 1.2f, view.getMeasuredHeight(), 1f);
    }

    @Test
    public void twoSideAlignTextViewDrawsSetTextByLines() {
        // lineSpacing is 10 px and the text size is 20 px, the values the 66 px height below is
        // built from.
        TwoSideAlignTextView view = new TwoSideAlignTextView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.lineSpacing, "10px")
                        .addAttribute(R.attr.tlTextSize, "20px").build());
        view.SetText("中文abc\n第二行\n\nend");
        // One pass gives the view its text's size, within the room it has.
        LinearLayout parent = new LinearLayout(RuntimeEnvironment.getApplication());
        parent.addView(view);
        parent.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST));
        parent.layout(0, 0, parent.getMeasuredWidth(), parent.getMeasuredHeight());
        // 4 lines of 10, the 20 offset, and 3/5 of a line for the one single break.
        assertEquals(66, view.getHeight());
        Canvas canvas = new Canvas(Bitmap.createBitmap(300, 66, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        ShadowCanvas drawn = Shadows.shadowOf(canvas);
        List<String> lines = new ArrayList<String>();
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            TextHistoryEvent e = drawn.getDrawnTextEvent(i);
            if (!e.text.isEmpty()) { // TextView's own empty text and the empty line draw ""
                lines.add(e.text + "@" + e.y);
            }
        }
        // A space is put between the Chinese and the Latin run on the first line, and the empty
        // line contributes no text.
        assertEquals(Arrays.asList("中文 abc@30.0", "第二行@46.0", "end@66.0"), lines);
    }

    @Test
    public void publicTextHelpersWork() {
        String text = "mail a@b.com, see www.example.com/x or call 13812345678";
        List<String> links = new ArrayList<String>();
        for (LinkSpec spec : NStringUtils.findLinkSpecs(text, Linkify.ALL)) {
            links.add(spec.url + " " + text.substring(spec.start, spec.end));
        }
        assertEquals(Arrays.asList("mailto:a@b.com a@b.com", "http://www.example.com/x www.example.com/x",
                "tel:13812345678 13812345678"), links);
        // Spaces go between Chinese and Latin or digit runs, and also before "off" after the
        // percent sign.
        assertEquals("中 a1 中 @x50% off", NStringUtils.addSpaceIfENConnectedCN("中a1中@x50%off"));
        // Chinese, ASCII and a full-width comma count as no other language, while the accented é
        // does.
        assertFalse(NStringUtils.isContainsOtherLanguage(NStringUtils.toCodePoints("ab 中文，1!")));
        assertTrue(NStringUtils.isContainsOtherLanguage(NStringUtils.toCodePoints("café")));
        // Each UTF-16 char measures 1 px, so "a" plus the two-char surrogate pair of the emoji
        // gives 1 + 2 = 3.
        assertEquals(3f, NStringUtils.measureStringLen(new Paint(), "a\ud83d\ude00"), 0.01f);
        // The check is strictly greater than: 4 px is larger than 3 but not larger than 4.
        assertTrue(NStringUtils.isLargerThanViewWidth(new Paint(), "abcd", 3));
        assertFalse(NStringUtils.isLargerThanViewWidth(new Paint(), "abcd", 4));
        // 5 is 1 for the # level plus 4 for ###, and a centred ## gives 2, so the flag 7 the tests
        // pass to parse means all three levels are present.
        assertEquals(5, NStringUtils.checkTitleTypeFlag("#a\n###b"));
        assertEquals(2, NStringUtils.checkTitleTypeFlag("x\n[## y]"));
        // A number list must start from a nonzero number: "12. a" is one, and "0. a" is not.
        assertTrue(NStringUtils.isStartNumberList("12. a") && !NStringUtils.isStartNumberList("0. a"));
        assertTrue(NStringUtils.isStartNumberListOnly("12. "));
        // Heading, quote and bold markers are all stripped, and the line break between the lines
        // is kept.
        assertEquals("Title\nb q", NStringUtils.removeMarkdownTag("# Title\n> **b** q"));
        assertEquals("a and b", NStringUtils.removeMarkdownTag("**a** and **b**"));
        assertEquals("&lt;a&amp;b&gt;", NStringUtils.EncodeHtml("<a&b>"));
    }

    private static List<MarkdownLine> parse(String text, float width, int flag) {
        // 10 is the body text size, and 30, 20 and 15 are the title sizes that the title-level
        // test checks; the width and flag come from the caller.
        return new MarkdownLineParser().parse(text, width, 10, 0, 30, 20, 15, 3, 4, flag);
    }

    /**
     * One string per wrapped row of the line, taken from each NotesLine's toString.
     */
    private static List<String> rows(MarkdownLine line) {
        List<String> rows = new ArrayList<String>();
        for (NotesLine nl : line.getNotesLines()) {
            rows.add(nl.toString());
        }
        return rows;
    }

    @Test
    public void longerMarkersAreTriedFirstAndRemoved() {
        String[] src = {"###x", "### x", "##x", "## x", "#x", "# x", "###[x]", "### [x]", "##[x]", "## [x]",
                "#[x]", "# [x]", "[### x]", "[###x]", "[## x]", "[##x]", "[# x]", "[#x]", "[x]", "**[x]**",
                "### [x] y", "- x", "+ x", "* x", "-x", "12. x", ">x", ">*x", " > * x"};
        String[] tags = ("smallTitleTrim smallTitle middleTitleTrim middleTitle bigTitleTrim bigTitle headCenterSmall"
                + " headCenterSmallTrim headCenterMiddle headCenterMiddleTrim headCenterBig headCenterBigTrim"
                + " centerSmallTitle centerSmallTitleTrim centerMiddleTitle centerMiddleTitleTrim centerBigTitle"
                + " centerBigTitleTrim center center smallTitle list list list noMarkdown numberList quote quoteList"
                + " quoteListSpace").split(" ");
        String[] texts = {"[x] y", "\u25cf x", "\u25cf x", "\u25cf x", "-x", "12. x", "x", "\u25cfx", "\u25cf x"};
        List<MarkdownLine> lines = parse(TextUtils.join("\n", src), 100, 7);
        for (int i = 0; i < src.length; i++) {
            // src[i] as the message makes a failure name the line that broke.
            assertEquals(src[i], tags[i], lines.get(i).getMarkdownTag().name());
            assertEquals(src[i], Arrays.asList(i < 20 ? "x" : texts[i - 20]), rows(lines.get(i)));
        }
    }

    /**
     * Checks only the first bold range of a row.
     */
    private static void assertSpec(NotesLine line, int start, int end) {
        assertEquals(start, line.getBoldSpecs().get(0).start);
        assertEquals(end, line.getBoldSpecs().get(0).end);
    }

    @Test
    public void boldSpecsFollowMarkerRemovalAndWrapping() {
        // Bold ranges count from the start of the row's text after markers are removed. "# **ab**
        // c" becomes "ab c", so bold covers 0 to 2. "- **ab**" becomes "● ab", so bold covers 2 to
        // 4.
        List<MarkdownLine> lines = parse("# **ab** c\n- **ab**\n[**Hi**]", 100, 7);
        assertSpec(lines.get(0).getNotesLines().get(0), 0, 2);
        assertSpec(lines.get(1).getNotesLines().get(0), 2, 4);
        assertSpec(lines.get(2).getNotesLines().get(0), 0, 2);
        // The row breaks at the space before the word, which hangs; a word longer than a row is cut.
        MarkdownLine line = parse("xx **abcdef** yy", 6, 7).get(0);
        List<NotesLine> wrapped = line.getNotesLines();
        // At 6 px the bold "abcdef" crosses two rows, so its range splits into 1 to 6 on the
        // second row, past the leading space, and 0 to 1 on the third.
        assertEquals(Arrays.asList("xx", " abcde", "f yy"), rows(line));
        assertTrue(wrapped.get(0).getBoldSpecs().isEmpty() && !wrapped.get(0).isNeedAdjustStartX());
        assertSpec(wrapped.get(1), 1, 6);
        assertSpec(wrapped.get(2), 0, 1);
        assertTrue(wrapped.get(1).isNeedAdjustStartX());
    }

    @Test
    public void listsAndQuotesWrapToTheirNarrowerWidths() {
        // Every char is 1 px and the width is 10, so a plain line of ten chars fills exactly one
        // row, while the list, numbered and quote rows break sooner.
        List<MarkdownLine> lines = parse("- 一二三四五六七八九十\n1. 一二三四五六七八\n>一二三四五六七八\n>* 一二三四五六七\n"
                + "一二三四五六七八九十\n一二三四五六七八九十。", 10, 7);
        assertEquals(Arrays.asList("\u25cf 一二三四五", "六七八九十"), rows(lines.get(0)));
        assertEquals(Arrays.asList("1. 一二三四", "五六七八"), rows(lines.get(1)));
        assertEquals(Arrays.asList("一二三四五六", "七八"), rows(lines.get(2)));
        assertEquals(Arrays.asList("\u25cf 一二三四", "五六七"), rows(lines.get(3)));
        assertEquals(Arrays.asList("一二三四五六七八九十"), rows(lines.get(4)));
        // Closing punctuation does not start a row.
        assertEquals(Arrays.asList("一二三四五六七八九", "十。"), rows(lines.get(5)));
    }

    @Test
    public void titleSizesFollowTheLevelsTheNoteHolds() {
        // The largest title level a note holds gets 30, the next one 20 and the third 15, so the
        // same "### c" is 15, 20 or 30 depending on its note; plain text stays 10.
        String[] texts = {"# a\n## b\n### c\nd", "## b\n### c\nd", "### c\nd", "# a\n### c\nd"};
        int[][] sizes = {{30, 20, 15, 10}, {30, 20, 10}, {30, 10}, {30, 20, 10}};
        for (int t = 0; t < texts.length; t++) {
            // Unlike the other parser tests, the flag here is computed from each note's own text.
            List<MarkdownLine> lines = parse(texts[t], 100, NStringUtils.checkTitleTypeFlag(texts[t]));
            for (int i = 0; i < sizes[t].length; i++) {
                assertEquals(texts[t], sizes[t][i], lines.get(i).getPaint().getTextSize(), 0.01f);
                assertEquals(sizes[t][i], lines.get(i).getBoldPaint().getTextSize(), 0.01f);
            }
        }
    }

    @Test
    public void aLineWithNoTextHasNoRows() {
        // The lines are "a", "", "# ", "[]" and the empty line after the trailing newline; the
        // last four keep their tags but get no rows.
        List<MarkdownLine> lines = parse("a\n\n# \n[]\n", 100, 7);
        assertEquals("noMarkdown bigTitle center", lines.get(1).getMarkdownTag() + " "
                + lines.get(2).getMarkdownTag() + " " + lines.get(3).getMarkdownTag());
        for (int i = 1; i < 5; i++) {
            assertTrue(lines.get(i).getNotesLines().isEmpty());
        }
    }
}
