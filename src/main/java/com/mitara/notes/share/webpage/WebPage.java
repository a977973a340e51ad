package com.mitara.notes.share.webpage;

import java.util.ArrayList;

// TODO part F
public class WebPage {
    public WebPage(String title, String content, int isMarkdown, ArrayList<String> imgs) {
    }
}
