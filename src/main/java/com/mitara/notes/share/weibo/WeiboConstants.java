package com.mitara.notes.share.weibo;

/**
 * The Weibo app's registration and the API address, read from Java system properties (settings)
 * with the defaults below.
 */
public class WeiboConstants {
    public static final String SINA_SCOPE = "all";

    public static final String APP_KEY = System.getProperty("notes.weibo.app.key", "notes-weibo-app-key");
    public static final String APP_SECRET = System.getProperty("notes.weibo.app.secret", "notes-weibo-app-secret");
    public static final String REDIRECT_URL = System.getProperty("notes.weibo.redirect.url",
            "https://api.weibo.com/oauth2/default.html");

    /**
     * Read on every call, so a stand-in started later is still found.
     */
    public static String getApiBase() {
        return System.getProperty("notes.weibo.api.base", "https://api.weibo.com");
    }
}
