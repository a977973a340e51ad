/*
 * Holds the parts of a shared web page and packs them into a WeChat SDK send request: the link
 * goes into a WXWebpageObject, which a WXMediaMessage wraps with the title, description and
 * thumbnail.
 */
package com.mitara.notes.share.weixin;

import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

/**
 * A web page for WeChat: its link, title, description and thumbnail.
 */
public class WXShareWebPageContent {
    private String mUrl;
    private String mTitle;
    private String mDescription;
    private Bitmap mThumb;

    public WXShareWebPageContent(String url, String title, String description, Bitmap thumb) {
        mUrl = url;
        mTitle = title;
        mDescription = description;
        mThumb = thumb;
    }

    /**
     * scene: SendMessageToWX.Req.WXSceneSession (0, a chat) or WXSceneTimeline (1).
     */
    public SendMessageToWX.Req buildSendMessageReq(int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = mUrl;
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = mTitle;
        message.description = mDescription;
        message.setThumbImage(mThumb);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction string marks this request; it is "webpage" followed by the current
        // millisecond count, so requests built in different milliseconds differ.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        // The scene is passed through as given, without checking.
        req.scene = scene;
        return req;
    }
}
