package com.mitara.notes.share.weibo;

// TODO part D
public class WeiboConstants {
    public static final String SINA_SCOPE = "all";
}
