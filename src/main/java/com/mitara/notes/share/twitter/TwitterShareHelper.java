/*
 * Reports login state through TwitterUtils.isAuthenticated. doLogin stores the callback and starts
 * the auth activity. The hosting activity must pass its onActivityResult on to
 * onAuthorizeCallBack, which hands the result to the stored callback. share sends a plain tweet
 * when there are no pictures, and otherwise calls TwitterUtils.sendImage once for each picture
 * path.
 */
package com.mitara.notes.share.twitter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.sina.weibo.sdk.exception.WeiboException;
import com.mitara.notes.share.IShareHelper;
import com.mitara.notes.share.ShareSNSCenter;
import com.mitara.notes.utils.Constants;

import java.util.List;

/**
 * IShareHelper for Twitter. Login runs in TwitterAuthActivity, started for result with request
 * code Constants.REQUEST_CODE_TWITTER_SHARE.
 */
public class TwitterShareHelper implements IShareHelper {

    private Activity mActivity;
    /**
     * Set by doLogin and read in onAuthorizeCallBack; only the latest callback is kept, so a
     * second doLogin replaces the first.
     */
    private ShareSNSCenter.LoginCallback mLoginCallback;

    public TwitterShareHelper(Activity activity) {
        mActivity = activity;
    }

    @Override
    public boolean isLoginSuccess() {
        return TwitterUtils.isAuthenticated(mActivity);
    }

    @Override
    public void doLogin(ShareSNSCenter.LoginCallback loginCallback, boolean justLogin) {
        mLoginCallback = loginCallback;
        startOAuthActivity(mActivity);
    }

    @Override
    public void destroyShareContent() {
    }

    @Override
    public void share(ShareSNSCenter.ShareContent shareContent, ShareSNSCenter.ShareResultCallback resultCallback) {
        if (null != shareContent) {
            // The number of picture contents picks the path: zero sends text only, one or more
            // sends images. A null shareContent does nothing and never calls the callback.
            final int imageSize = shareContent.getPicContents().size();
            final String content = shareContent.getTextContent();
            if (imageSize < 1) {
                shareText(content, resultCallback);
            } else {
                shareImages(shareContent, resultCallback);
            }
        }
    }

    @Override
    public void onAuthorizeCallBack(int requestCode, int resultCode, Intent data) {
        // The request code is the one startOAuthActivity uses. A null intent counts as
        // failure, while an intent without the extra counts as success.
        if (requestCode == Constants.REQUEST_CODE_TWITTER_SHARE) {
            if (mLoginCallback != null) {
                boolean result = false;
                if (data != null) {
                    result = data.getBooleanExtra("twitter_oauth_result_key", true);
                }
                mLoginCallback.onLoginFinished(result);
            }
        }
    }

    private void startOAuthActivity(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, TwitterAuthActivity.class);
        activity.startActivityForResult(intent, Constants.REQUEST_CODE_TWITTER_SHARE);
    }

    private void shareText(final String content, ShareSNSCenter.ShareResultCallback resultCallback) {
        // Empty or null text sends nothing and is reported as a failure.
        if (!TextUtils.isEmpty(content)) {
            TwitterUtils.sendTweet(mActivity, content, resultCallback);
        } else {
            resultCallback.onSharedFailed(new WeiboException(""));
        }
    }

    private void shareImages(final ShareSNSCenter.ShareContent shareContent,
            ShareSNSCenter.ShareResultCallback resultCallback) {
        if (null != shareContent){
            final int imageSize = shareContent.getPicPathStrings().size();
            List<String> pathList = shareContent.getPicPathStrings();
            // When the path list is null or its size has changed, the method returns without
            // sending anything or calling the callback.
            if (pathList == null || imageSize != pathList.size()) {
                return;
            }
            final String content = shareContent.getTextContent();
            // Each image is sent separately with the same text and callback, so three paths give
            // three sendImage calls and possibly three callback results.
            for (int i = 0; i < imageSize; i++) {
                final String imagePath = pathList.get(i);
                TwitterUtils.sendImage(mActivity, content, imagePath, resultCallback);
            }
        }

    }

}
