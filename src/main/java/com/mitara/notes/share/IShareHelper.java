/*
 * Contract for each network's share helper: login state, the login flow, posting a ShareContent,
 * and the forwarded activity result of a login.
 */
package com.mitara.notes.share;

import android.content.Intent;

public interface IShareHelper {
    boolean isLoginSuccess();

    void doLogin(ShareSNSCenter.LoginCallback loginCallback, boolean justLogin);

    void destroyShareContent();

    void share(ShareSNSCenter.ShareContent shareContent, ShareSNSCenter.ShareResultCallback resultCallback);

    void onAuthorizeCallBack(int requestCode, int resultCode, Intent data);
}
