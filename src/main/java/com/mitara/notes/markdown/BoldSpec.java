package com.mitara.notes.markdown;

/**
 * One bold run of a line: start and end index the line's content after the "**" markers are
 * removed; fullContent is the run with its markers, content without them.
 */
public class BoldSpec {
    public int start;
    public int end;
    public String content;
    public String fullContent;
}
