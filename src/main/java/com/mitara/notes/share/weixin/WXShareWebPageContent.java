package com.mitara.notes.share.weixin;

import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

// TODO part F
public class WXShareWebPageContent {
    public WXShareWebPageContent(String url, String title, String description, Bitmap thumb) {
    }

    public SendMessageToWX.Req buildSendMessageReq(int scene) {
        return new SendMessageToWX.Req();
    }
}
