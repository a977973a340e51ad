package com.mitara.notes.share.weixin;

import android.content.Context;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Hands web pages to the WeChat app through its SDK. The app id is the setting notes.weixin.appid.
 */
public class WXWebpageShareHelper {
    private static final String APP_ID = System.getProperty("notes.weixin.appid",
            "wx0000000000000000");

    private IWXAPI mWXApi;

    public WXWebpageShareHelper(Context context) {
        // false: WeChat is known by its package name, its signing certificate is not compared
        mWXApi = WXAPIFactory.createWXAPI(context, APP_ID, false);
    }

    public boolean isWXAppInstalled() {
        return mWXApi.isWXAppInstalled();
    }

    public void share(SendMessageToWX.Req req) {
        mWXApi.registerApp(APP_ID);
        mWXApi.sendReq(req);
    }
}
