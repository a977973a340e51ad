/*
 * Turns raw note text into one MarkdownLine per text line. parse first normalizes the markup with
 * formatMarkdownTags and then splits on newlines, keeping a trailing empty line. It passes the
 * lines to NStringUtils.buildComplexStrings and builds a MarkdownLine from each result, using the
 * view's width, text sizes, colour and margins.
 */
package com.mitara.notes.markdown;

import android.text.TextUtils;

import com.mitara.notes.utils.NStringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MarkdownLineParser {

    public static final boolean DEBUG = false;
    public List<MarkdownLine> parse(String textString, float viewWidth, float textSize, int textColor, float big,
            float middle, float small, float listmarginleft, float quoteContentMarginLeft, int mdTitleFlag) {
        List<MarkdownLine> markdownLines = new ArrayList<MarkdownLine>();
        String formatted = formatMarkdownTags(textString);

        String[] lines;
        // Worked case: "a\n".split("\n") gives ["a"], which loses the final empty line. ("a\n" + "
        // ").split gives ["a", " "], and the last entry is then blanked to "".
        if (formatted.endsWith("\n")) {
            //split with emptyString will cut off substrings, add " " to fix it.
            lines = (formatted + " ").split("\n");
            lines[lines.length - 1] = "";
        } else {
            lines = formatted.split("\n");
        }
        ComplexString[] complexStrings = NStringUtils.buildComplexStrings(lines);
        for (ComplexString cs : complexStrings) {
            MarkdownLine markdownLine = new MarkdownLine(cs, viewWidth, textSize, textColor, big, middle, small, listmarginleft, quoteContentMarginLeft,mdTitleFlag);
            markdownLines.add(markdownLine);
        }
        return markdownLines;
    }

    /**
     * Returns null or empty input unchanged. Otherwise a newline is prepended so the first line
     * can match the newline-anchored pattern too; line-leading '**[text]**' becomes '[**text**]',
     * one space before a leading >, [, *, -, + or # is removed, and the prepended newline is
     * dropped.
     */
    private String formatMarkdownTags(String textString){
        if(!TextUtils.isEmpty(textString)){
            String tmpTextString = "\n"+textString;
            final String regex = "(\n)(\\*\\*\\[)(.*?)(\\]\\*\\*)";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(tmpTextString);
            while (matcher.find()) {
                int mstart = matcher.start();
                int mend = matcher.end();
                String tempCenter = tmpTextString.substring(mstart, mend);
                // A match of length 7 is exactly "\n**[]**", an empty title, which is left as it
                // is.
                if (tempCenter.length() == 7) {
                    continue;
                } else {
                    // Takes the text between the four-character "\n**[" and the three-character
                    // "]**"; "\n**[Hi]**" yields "Hi". Text that contains "**" itself is left
                    // unchanged.
                    String subString = tempCenter.substring(4, tempCenter.length() - 3);
                    if(subString.contains("**")){
                        continue;
                    }
                    String centerBold = "\n" +
                            "[**" +subString+"**]";
                    // The matcher keeps scanning the string it was built on, while substring
                    // offsets are applied to the updated copy. This stays aligned only because the
                    // replacement has exactly the same length as the match.
                    tmpTextString = tmpTextString.replace(tempCenter, centerBold);
                }
            }

            // Each replace removes a single space, so a line starting with two spaces keeps one.
            String format = tmpTextString
                    .replace("\n> ", "\n>")
                    .replace("\n >", "\n>")
                    .replace("\n [", "\n[")
                    .replace("\n *", "\n*")
                    .replace("\n -", "\n-")
                    .replace("\n +", "\n+")
                    .replace("\n #", "\n#");
            textString = format.substring(1, format.length());
        }
        return textString;
    }
}
