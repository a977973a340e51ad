package com.mitara.notes.share.weixin;

import android.content.Context;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

// TODO part F
public class WXWebpageShareHelper {
    public WXWebpageShareHelper(Context context) {
    }

    public boolean isWXAppInstalled() {
        return false;
    }

    public void share(SendMessageToWX.Req req) {
    }
}
