package com.mitara.notes.share.webpage;

/**
 * The web-page service's answer, read with Gson: {"data":{"url":..,"id":..}} for a page it took,
 * {"errInfo":{"errString":..}} when it refuses.
 */
public class WebpageUploadResult {
    public static class Data {
        private String url;
        private String id;

        public String getUrl() {
            return url;
        }

        public String getId() {
            return id;
        }
    }

    public static class ErrInfo {
        private String errString;

        public String getErrString() {
            return errString;
        }
    }

    private Data data;
    private ErrInfo errInfo;

    public Data getData() {
        return data;
    }

    public ErrInfo getErrInfo() {
        return errInfo;
    }
}
