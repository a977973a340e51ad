package com.mitara.notes.utils;

import java.util.ArrayList;

// TODO part B
public class NotesLinkify {
    public static class LinkSpec {
        public String url;
        public int start;
        public int end;
    }

    public static ArrayList<LinkSpec> findLinks(String text, int mask) {
        return new ArrayList<LinkSpec>();
    }
}
