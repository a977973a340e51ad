package com.mitara.notes.share.weibo;

import android.app.Activity;
import android.content.Intent;

import com.mitara.notes.share.IShareHelper;
import com.mitara.notes.share.ShareSNSCenter;

// TODO part D
public class WeiboShareHelper implements IShareHelper {
    private Activity mActivity;

    public WeiboShareHelper(Activity activity) {
        mActivity = activity;
    }

    @Override
    public boolean isLoginSuccess() {
        return false;
    }

    @Override
    public void doLogin(ShareSNSCenter.LoginCallback loginCallback, boolean justLogin) {
    }

    @Override
    public void destoryShareContent() {
    }

    @Override
    public void share(ShareSNSCenter.ShareContent shareContent, ShareSNSCenter.ShareResultCallback resultCallback) {
    }

    @Override
    public void onAuthorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
