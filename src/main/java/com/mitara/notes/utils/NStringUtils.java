/*
 * Static, stateless text helpers for the note editor: code-point width measurement against a
 * Paint, spacing between Chinese and English runs, minimal HTML entity escaping, and detection and
 * removal of a small Markdown-like syntax (# titles, ** bold runs, bracketed centered lines,
 * numbered lists, line-leading quote and list markers). removeMarkdownTag drives the stripping
 * path by first normalizing through formatMarkdownTags, then removing bold markers and line
 * prefixes. Both prepend \n so the first line matches the same newline-anchored patterns as later
 * lines. Patterns are compiled on each call.
 */
package com.mitara.notes.utils;

import android.graphics.Paint;
import android.text.Spannable;
import android.text.TextUtils;

import com.mitara.notes.markdown.BoldSpec;
import com.mitara.notes.markdown.ComplexString;
import com.mitara.notes.markdown.MarkdownConstances;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NStringUtils {

    public static Spannable createSpannable(String str) {
        return Spannable.Factory.getInstance().newSpannable(str);
    }
    public static Spannable createSpannable(char[] str) {
        return createSpannable(String.valueOf(str));
    }


    public static ArrayList<NotesLinkify.LinkSpec> findLinkSpecs(String text,
            int mask) {
        return NotesLinkify.findLinks(text, mask);
    }

    /**
     * Sums CharacterUtils.measureCodePointWidth over code points, so a surrogate pair is measured
     * once; an empty string gives 0.
     */
    public static  float measureStringLen(Paint paint,String strContent) {
        float resultStringLen = 0f;
        int[] token = toCodePoints(strContent);
        for (int i = 0; i < token.length; i++) {
            resultStringLen += CharacterUtils.measureCodePointWidth(paint,token[i]);
        }
        return resultStringLen;
    }

    /**
     * Stops at the first code point that pushes the running total strictly above maxViewSize: with
     * widths 10, 10, 10 and a limit of 25 it returns true at the third, while a total exactly
     * equal to the limit returns false.
     */
    public static  boolean isLargerThanViewWidth(Paint paint,
            String strContent,float maxViewSize) {
        float resultStringLen = 0f;
        boolean isLargerThanViewWidth = false;
        int[] token = toCodePoints(strContent);
        for (int i = 0; i < token.length; i++) {
            resultStringLen += CharacterUtils.measureCodePointWidth(paint,token[i]);
            if (resultStringLen>maxViewSize) {
                isLargerThanViewWidth = true;
                break;
            }
        }
        return isLargerThanViewWidth;
    }


    /**
     * The array is sized by codePointCount, and i advances with offsetByCodePoints, so each slot
     * holds one full code point: 'a', one supplementary character and 'b' give length 4 but 3
     * entries.
     */
    public static int[] toCodePoints(String src) {
        int len = src.length();
        int[] tempToken=new int[src.codePointCount(0, len)];
        for (int i=0,j=0;i<len;i=src.offsetByCodePoints(i,1),j++){
            tempToken[j]=src.codePointAt(i);
        }
        return tempToken;
    }

    public static boolean isContainsHanZi(String str) {
        // U+4E00 to U+9FA5 is the main CJK Unified Ideographs block; find() succeeds on the first
        // such character anywhere.
        String regEx = "[\\u4e00-\\u9fa5]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.find();
    }
    /**
     * Only letters are tested, so digits, spaces and punctuation never make it true; it returns on
     * the first letter CharacterUtils counts as neither English nor Chinese.
     */
    public static boolean isContainsOtherLanguage(int[] token) {
         int i;
          for (i = 0; i < token.length; ++i) {
              int c = token[i];
              if (Character.isLetter(c)) {
                  if(!CharacterUtils.isEnglishLetter(c)
                          && !CharacterUtils.isChinese(c)){
                      return true;
                  }
             }
          }
          return false;
    }

    /**
     * Works on UTF-16 chars and only appends a space after the current char. Missing neighbours
     * are clamped (at the last char, next and nextnext are that char; at index 0, pre is arr[0]),
     * so no index leaves the array, and an empty string skips the loop. "abc中文" becomes "abc 中文"
     * and "50%折" becomes "50% 折".
     */
    public static String addSpaceIfENConnectedCN(String origStr) {
        char[] arr = origStr.toCharArray();
        int length = arr.length;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            char c = arr[i];
            int nextIndex = i + 1 >= length ? i : i + 1;
            char next = arr[nextIndex];
            char nextnext = nextIndex + 1 >= length ? arr[nextIndex] : arr[nextIndex + 1];
            char pre = i - 1 < 0 ? arr[0] : arr[i - 1];
            sb.append(c);
            if (shouldAddSpace(pre, c, next, nextnext)) {
                sb.append(' ');
            }
        }
        return sb.toString();
    }

    /**
     * A space follows c when Chinese meets an English letter or digit in either order, when
     * Chinese precedes '@', when an English letter precedes '@' and then Chinese, as in "a@中", or
     * when '%' follows a digit.
     */
    private static boolean shouldAddSpace( char pre, char c,
            char next, char nextnext) {
        return (CharacterUtils.isChinese(c) && CharacterUtils
                .isEngLetterOrDigit(next))
                || (CharacterUtils.isEngLetterOrDigit(c) && CharacterUtils
                        .isChinese(next))
                || (CharacterUtils.isChinese(c) && next == '@')
                || (CharacterUtils.isEnglishLetter(c) && next == '@' && CharacterUtils
                        .isChinese(nextnext))
                || (c == '%' &&  Character.isDigit(pre));
    }


    // flags: 1 = "#" title, 2 = "##" title, 4 = "###" title
    public static int checkTitleTypeFlag(String textString) {
        // The first line is checked longest prefix first, so "###" yields only 4, and the else-if
        // chain sets at most one bit for it.
        int resultType = 0;
        if (TextUtils.isEmpty(textString)) {
            return resultType;
        }
        if (textString.startsWith("###") || textString.startsWith("[###")) {
            resultType = resultType | 4;
        } else if (textString.startsWith("##") || textString.startsWith("[##")) {
            resultType = resultType | 2;
        } else if (textString.startsWith("#") || textString.startsWith("[#")) {
            resultType = resultType | 1;
        }

        // Each match ends just past the first '#', and the next two chars decide the level; the
        // length checks keep subSequence inside the string. For "#A\n###B" the start gives 1 and
        // the match gives 4, so the result is 5.
        Pattern pattern = Pattern.compile("\n#");
        Matcher matcher = pattern.matcher(textString);
        while (matcher.find()) {
            if (matcher.end()+2 <= textString.length()
                    &&textString.subSequence(matcher.end(), matcher.end()+2).equals("##")) {
                resultType = resultType | 4;
            } else if (matcher.end()+1 <= textString.length() &&
                    textString.subSequence(matcher.end(), matcher.end()+1).equals("#")) {
                resultType = resultType | 2;
            } else {
                resultType = resultType | 1;
            }
        }
        // The same level rule applies to hashes after an opening '[', e.g. "x\n[##y" sets 2.
        Pattern centerTitle = Pattern.compile("\n\\[#");
        Matcher m = centerTitle.matcher(textString);
        while (m.find()) {
            if (m.end()+2 <= textString.length()
                    &&textString.subSequence(m.end(), m.end()+2).equals("##")) {
                resultType = resultType | 4;
            } else if (m.end()+1 <= textString.length() &&
                    textString.subSequence(m.end(), m.end()+1).equals("#")) {
                resultType = resultType | 2;
            } else {
                resultType = resultType | 1;
            }
        }
        return resultType;

    }

    /**
     * More than four characters are needed so at least one remains between the markers; the
     * middle, taken by dropping two characters from each end, must not contain "**".
     */
    public static boolean isBoldLine(String line) {

       return  line.length()>4 && ((line.startsWith(MarkdownConstances.MarkdownTag.blodA.tagStrVal)
                && line.endsWith(MarkdownConstances.MarkdownTag.blodA.tagStrVal))
               || (line.startsWith(MarkdownConstances.MarkdownTag.blodB.tagStrVal)
                       && line.endsWith(MarkdownConstances.MarkdownTag.blodB.tagStrVal)))
               && !line.subSequence(2, line.length()-2).toString().contains("**");
    }
    /**
     * Each input line gets a ComplexString whose content has every non-empty **...** run
     * unwrapped, and each run becomes a BoldSpec indexing that content. pointer counts runs
     * already unwrapped, each removing four chars, so start = mstart - 4*pointer. For
     * "a**b**c**de**" the matches 1..6 and 7..13 give spans 1..2 and 3..5 in "abcde".
     */
    public static ComplexString[] buildComplexStrings(String[] allStrings) {
        ComplexString[] resultCompStrings = new ComplexString[allStrings.length];
        Pattern  pattern = Pattern.compile("(\\*\\*)(.*?)(\\*\\*)");
        for(int i=0,j = allStrings.length;i<j;i++) {
            ComplexString csString = new ComplexString();
            resultCompStrings[i] = csString;
            String fullStr = allStrings[i];
            int pointer = 0;
            csString.setWidthSpanString(fullStr);
            csString.setContentString(fullStr);
            Matcher mr = pattern.matcher(fullStr);
            while (mr.find()) {
                int mstart = mr.start();
                int mend = mr.end();
                // An empty "****" stays in the content and is not counted by pointer, so later
                // offsets still line up.
                if (mend - mstart == 4) {
                    continue;
                }
                BoldSpec boldSpec = new BoldSpec();
                boldSpec.fullContent = fullStr.substring(mstart, mend);
                boldSpec.content = boldSpec.fullContent.replace("**", "");
                boldSpec.start = mstart - pointer*4;
                boldSpec.end = boldSpec.start +(mend-mstart)-4;
                csString.addBoldSpec(boldSpec);
                String repStr = csString.getContentString().replace(boldSpec.fullContent, boldSpec.content);
                csString.setContentString(repStr);
                pointer++;
            }
        }
        if (NotesDebug.DEBUG) {
            for(int i=0;i<resultCompStrings.length;i++) {
                NotesDebug.d("buildComplexStrings :"+resultCompStrings[i].getContentString());
            }
        }
        return resultCompStrings;
    }

     /**
      * A leading '0' is rejected, so "0. x" and "07. x" are never lists. matches() needs the whole
      * line to be digits, ". " and text without a line break: "12. milk" and "3. " are true,
      * "12.milk" is false.
      */
     public static boolean isStartNumberList(String line) {
         boolean isNumberList = false;
         if (TextUtils.isEmpty(line)) {
             return isNumberList;
         }
         if (line.startsWith("0")) {
             return isNumberList;
         }
         Pattern pattern = Pattern.compile("(^[0-9]+)\\. (.*)+");
         Matcher  matcher = pattern.matcher(line);
         isNumberList = matcher.matches();
          return isNumberList;
     }
     /**
      * Same leading-zero rule, but the line must end right after ". ": "3. " is true and "3. a" is
      * false.
      */
     public static boolean isStartNumberListOnly(String line) {
         boolean isNumberList = false;
         if (TextUtils.isEmpty(line)) {
             return isNumberList;
         }
         if (line.startsWith("0")) {
             return isNumberList;
         }
         Pattern pattern = Pattern.compile("^[0-9]+(\\. )$");
         Matcher  matcher = pattern.matcher(line);
         isNumberList = matcher.matches();
         return isNumberList;
    }

    /**
     * '&' is escaped first so the '&' in entities added later is not escaped again; "<a b>"
     * becomes "&lt;a&nbsp;b&gt;".
     */
    public static String EncodeHtml(String text) {
        return text.replace("&", "&amp;"/* "&" */)
                .replace("\"", "&quot;"/* "\"" */)
                .replace(" ", "&nbsp;"/* " " */).replace("<", "&lt;"/* "<" */)
                .replace(">", "&gt;"/* ">" */);
    }

    /**
     * "&amp;" is decoded last, so "&amp;lt;" becomes "&lt;", not "<", reversing EncodeHtml.
     */
    public static String DecodeHtml(String text) {
        return text.replace("&quot;"/* "\"" */, "\"")
                .replace("&nbsp;"/* " " */, " ")
                .replace("&lt;"/* "<" */, "<")
                .replace("&gt;"/* ">" */, ">")
                .replace("&amp;"/* "&" */, "&");
    }

    /**
     * A line "**[x]**" is rewritten as "[**x**]", then a space between a line start and a marker,
     * or after '>' or a run of '#', is dropped; null or empty input is returned unchanged.
     * "**[T]**\n # H" becomes "[**T**]\n#H", the chained replaces turning "\n # " into "\n#" in
     * two steps.
     */
    private static String formatMarkdownTags(String textString) {
        if (!TextUtils.isEmpty(textString)) {
        String tmpTextString = "\n"+textString;
        String tempCenter = null;
        Pattern centerTitle = Pattern.compile("(\n)(\\*\\*\\[)(.*?)(\\]\\*\\*)");
        Matcher mh = centerTitle.matcher(tmpTextString);
        while (mh.find()) {
            int mstart = mh.start();
            int mend = mh.end();
            tempCenter = tmpTextString.substring(mstart, mend);
            // Length 7 is "\n**[]**", an empty center title, left as is.
            if (tempCenter.length() == 7) {
                continue;
            }
            String subString = tempCenter.substring(4,tempCenter.length()-3);
            if (subString.contains("**")) {
                continue;
            }
            String centerBold = "\n[**"+subString+"**]";
            tmpTextString = tmpTextString.replace(tempCenter,centerBold);
        }
        String format = tmpTextString.replace("\n> ", "\n>")
                .replace("\n >", "\n>").replace("\n [", "\n[")
                .replace("\n *", "\n*").replace("\n -", "\n-").replace("\n +", "\n+")
                .replace("\n #", "\n#").replace("\n# ", "\n#").replace("\n## ", "\n##")
                .replace("\n### ", "\n###");
        textString =format.substring(1,format.length());
        }
        return textString;

    }
    /**
     * After formatMarkdownTags, a whole text wrapped in one pair of brackets is unwrapped, bold
     * runs lose "**", line-leading markers go and the result is trimmed. "# Title\n**b** c"
     * becomes "#Title\n**b** c", then "\n#Title\nb c", then "Title\nb c".
     */
    public static String removeMarkdownTag(final String notesContent) {
        String textString;
        String tmpStr = formatMarkdownTags(notesContent);
        tmpStr = "\n"+tmpStr;
        if (tmpStr.startsWith("\n[") &&
                tmpStr.endsWith("]")) {
            tmpStr = "\n"+tmpStr.substring(2, tmpStr.length()-1);
        }
        Pattern  pattern = Pattern.compile("(\\*\\*)(.*?)(\\*\\*)");
          Matcher  mr = pattern.matcher(tmpStr);
          while (mr.find()) {
              int mstart = mr.start();
              int mend = mr.end();
              if (mend - mstart == 4) {
                  continue;
              }
            String toReplace = mr.group();
              tmpStr = tmpStr.replace(toReplace, toReplace.replace("**", ""));
           }
          // Longer hash runs go first: if "\n#" ran before "\n###", a level-3 line would keep
          // "##".
          textString = tmpStr.replace("\n>", "\n")
                .replace("\n*", "\n").replace("\n-", "\n").replace("\n+", "\n")
                .replace("\n###", "\n").replace("\n##", "\n")
                .replace("\n#", "\n");
          textString = textString.trim();
          return textString;
    }
}
