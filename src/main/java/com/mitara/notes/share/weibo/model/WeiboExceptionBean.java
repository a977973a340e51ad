package com.mitara.notes.share.weibo.model;

// TODO part D
public class WeiboExceptionBean {
    private int error_code;

    public int getError_code() {
        return error_code;
    }
}
