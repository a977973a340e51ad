package com.mitara.notes.share.weibo.model;

/**
 * The Weibo API's error answer, e.g.
 * {"error":"expired_token","error_code":21327,"request":"/2/statuses/update.json"}.
 */
public class WeiboExceptionBean {
    private String error;
    private int error_code;
    private String request;

    public int getError_code() {
        return error_code;
    }
}
