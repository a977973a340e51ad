package com.mitara.notes.share.webpage;

import android.content.Context;

// TODO part F
public class UploadWrapper {

    public interface OnShareWebPageResonseHandler {
        void onSucess(WebpageUploadResult result);

        void onFailure(WebpageUploadResult result);

        void onNetWorkFailure(int errCode, String errMsg);
    }

    public UploadWrapper(Context context, ISmartisanAccountManager manager) {
    }

    public void upload(WebPage webPage, OnShareWebPageResonseHandler handler) {
    }

    public void publishUrl(String id) {
    }

    public void cancelUrl(String id) {
    }

    public void cancel() {
    }
}
