/*
 * Holds the literal markers of the markdown syntax the notes renderer works with, exposed to other
 * classes only through the nested MarkdownTag enum and the few public strings. Each enum constant
 * carries a marker string in tagStrVal, the lengths of its opening and closing markers in sLen and
 * eLen, or both. Centered constructs come in groups: one length-only constant for the whole
 * construct plus S and E constants holding its start and end strings. Trim-named constants cover
 * the hash markers written without the following space. MarkdownView compares each parsed line's
 * tag against these constants to choose indentation, centering and the quote bar.
 */
package com.mitara.notes.markdown;

public class MarkdownConstances {

    //## [title]
    private static final String M_TITLE  = "## ";
    private static final String M_TITLE_TRIM  = "##";
    //### [title]
    private static final String S_TITLE  = "### ";
    private static final String S_TITLE_TRIM  = "###";
    //# [title]
    private static final String B_TITLE  = "# ";
    private static final String B_TITLE_TRIM  = "#";

    /**
     * Bullet string for list lines, a black circle and a space. MarkdownView checks drawn lines
     * for this leading circle and paints a filled dot of its own radius in place of the glyph.
     */
    public static final String MD_LIST_HEAD = "\u25cf ";


    private static final String LIST_A = "* ";
    private static final String LIST_B = "+ ";
    private static final String LIST_C = "- ";


    /**
     * Quote markers with and without a space between '>' and the list sign; MarkdownLineParser
     * already rewrites a line-leading '> ' into '>' before lines are split.
     */
    private static final String QUOTE = ">";
    private static final String QUOTE_LIST_A = ">*";
    private static final String QUOTE_LIST_B = ">-";
    private static final String QUOTE_LIST_C = ">+";
    private static final String QUOTE_LIST_A_A = "> *";
    private static final String QUOTE_LIST_B_A = "> -";
    private static final String QUOTE_LIST_C_A = "> +";

    private static final String BOLD_A = "**";
    private static final String BOLD_B = "__";

    public static final String QUOTE_BOLD_C_START  = "> **";
    public static final String QUOTE_BOLD_C_START_TRIM  = ">**";


    /**
     * Line-leading '**[text]**' is rewritten by MarkdownLineParser into '[**text**]' before
     * parsing, keeping the same length.
     */
    private static final String CENTER_BOLD_LEFT  = "**[";
    private static final String CENTER_BOLD_RIGHT  = "]**";
    /*************************************  居中标记 begin*****************************************/
    private static final String CENTER_S  = "[";
    private static final String CENTER_E  = "]";
    /*************************************  居中标记 end*****************************************/

    private static final String RIGHT = ">>";

    /**
     * Heading markers followed directly by '[', such as '#[Title]', all closed by CENTER_E.
     */
    private static final String CENTER_BIG_TITLE_START = "#[";
    private static final String CENTER_MID_TITLE_START = "##[";
    private static final String CENTER_SMALL_TITLE_START = "###[";

    /**
     * These TRIM-named constants hold the forms with a space before '[', such as '## ['; the ones
     * above hold the forms without it.
     */
    private static final String CENTER_BIG_TITLE_START_TRIM = "# [";
    private static final String CENTER_MID_TITLE_START_TRIM = "## [";
    private static final String CENTER_SMALL_TITLE_START_TRIM = "### [";

    /**
     * Bracket-first centered titles, such as '[### Title]'; the _TRIM forms below drop the space
     * after the hashes.
     */
    private static final String C_S_TITLE_S = "[### ";
    private static final String C_S_TITLE_E = "]";

    private static final String C_M_TITLE_S = "[## ";
    private static final String C_M_TITLE_E = "]";

    private static final String C_B_TITLE_S = "[# ";
    private static final String C_B_TITLE_E = "]";

    private static final String C_S_TITLE_S_TRIM = "[###";
    private static final String C_M_TITLE_S_TRIM = "[##";
    private static final String C_B_TITLE_S_TRIM = "[#";


    /**
     * Each constant is a length pair, a single marker string, or both. For example,
     * centerSmallTitle records sLen 5 for '[### ' and eLen 1 for ']', while centerSmallTitleS and
     * centerSmallTitleE hold those two strings.
     */
    public static enum MarkdownTag {
        smallTitle(S_TITLE, S_TITLE.length(), 0),
        middleTitle(M_TITLE, M_TITLE.length(), 0),
        bigTitle(B_TITLE, B_TITLE.length(), 0),
        smallTitleTrim(S_TITLE_TRIM, S_TITLE_TRIM.length(), 0),
        middleTitleTrim(M_TITLE_TRIM, M_TITLE_TRIM.length(), 0),
        bigTitleTrim(B_TITLE_TRIM, B_TITLE_TRIM.length(), 0),

        centerSmallTitle(C_S_TITLE_S.length(),C_S_TITLE_E.length()),
        centerSmallTitleS(C_S_TITLE_S),
        centerSmallTitleE(C_S_TITLE_E),
        centerSmallTitleTrim(C_S_TITLE_S_TRIM.length(),C_S_TITLE_E.length()),
        centerSmallTitleSTrim(C_S_TITLE_S_TRIM),
        centerSmallTitleETrim(C_S_TITLE_E),
        headCenterSmall(CENTER_SMALL_TITLE_START.length(),CENTER_E.length()),
        headCenterSmallS(CENTER_SMALL_TITLE_START),
        headCenterSmallE(CENTER_E),
        headCenterSmallTrim(CENTER_SMALL_TITLE_START_TRIM.length(),CENTER_E.length()),
        headCenterSmallTrimS(CENTER_SMALL_TITLE_START_TRIM),
        headCenterSmallTrimE(CENTER_E),

        centerMiddleTitle(C_M_TITLE_S.length(),C_M_TITLE_E.length()),
        centerMiddleTitleS(C_M_TITLE_S),
        centerMiddleTitleE(C_M_TITLE_E),
        centerMiddleTitleTrim(C_M_TITLE_S_TRIM.length(),C_S_TITLE_E.length()),
        centerMiddleTitleSTrim(C_M_TITLE_S_TRIM),
        centerMiddleTitleETrim(C_M_TITLE_E),
        headCenterMiddle(CENTER_MID_TITLE_START.length(),CENTER_E.length()),
        headCenterMiddleS(CENTER_MID_TITLE_START),
        headCenterMiddleE(CENTER_E),
        headCenterMiddleTrim(CENTER_MID_TITLE_START_TRIM.length(),CENTER_E.length()),
        headCenterMiddleTrimS(CENTER_MID_TITLE_START_TRIM),
        headCenterMiddleTrimE(CENTER_E),

        centerBigTitle(C_B_TITLE_S.length(),C_B_TITLE_E.length()),
        centerBigTitleS(C_B_TITLE_S),
        centerBigTitleE(C_B_TITLE_E),
        centerBigTitleTrim(C_B_TITLE_S_TRIM.length(),C_B_TITLE_E.length()),
        centerBigTitleSTrim(C_B_TITLE_S_TRIM),
        centerBigTitleETrim(C_B_TITLE_E),
        headCenterBig(CENTER_BIG_TITLE_START.length(),CENTER_E.length()),
        headCenterBigS(CENTER_BIG_TITLE_START),
        headCenterBigE(CENTER_E),
        headCenterBigTrim(CENTER_BIG_TITLE_START_TRIM.length(),CENTER_E.length()),
        headCenterBigTrimS(CENTER_BIG_TITLE_START_TRIM),
        headCenterBigTrimE(CENTER_E),

        centerBold(CENTER_BOLD_LEFT.length(),CENTER_BOLD_RIGHT.length()),
        centerBoldStart(CENTER_BOLD_LEFT),
        centerBoldEnd(CENTER_BOLD_RIGHT),
        /**
         * All three bullet strings are two characters long, so LIST_A's length serves as sLen for
         * every bullet kind.
         */
        list(LIST_A.length(), 0),
        listA(LIST_A),
        listB(LIST_B),
        listC(LIST_C),
        /**
         * Uses the no-argument constructor, so sLen and eLen stay 0 and tagStrVal stays null.
         */
        numberList(),
        blod(BOLD_A.length(), BOLD_A.length()),
        blodA(BOLD_A),
        blodB(BOLD_B),
        center(CENTER_S.length(),CENTER_E.length()),
        centerS(CENTER_S),
        centerE(CENTER_E),
        quote(QUOTE, QUOTE.length(), 0),
        /**
         * sLen 2 covers '>*', '>-' and '>+'; quoteListSpace below uses 3 for the forms with a
         * space after '>'.
         */
        quoteList(QUOTE_LIST_A.length(), 0),
        quoteListA(QUOTE_LIST_A),
        quoteListB(QUOTE_LIST_B),
        quoteListC(QUOTE_LIST_C),
        quoteListSpace(QUOTE_LIST_A_A.length(), 0),
        quoteListAA(QUOTE_LIST_A_A),
        quoteListBB(QUOTE_LIST_B_A),
        quoteListCC(QUOTE_LIST_C_A),
        noMarkdown(0, 0);

        /**
         * Public and mutable on shared enum constants; constants built from lengths only leave
         * tagStrVal null, and those built from a string only leave both lengths at 0.
         */
        public int sLen = 0;
        public int eLen = 0;

        public String tagStrVal;
        MarkdownTag () {
        }
        MarkdownTag (int s1, int e) {
            this.sLen = s1;
            this.eLen = e;
        }
        MarkdownTag (String value) {
            this.tagStrVal = value;
        }
        MarkdownTag (String value, int s1, int e) {
            this.tagStrVal = value;
            this.sLen = s1;
            this.eLen = e;
        }

    }

}
