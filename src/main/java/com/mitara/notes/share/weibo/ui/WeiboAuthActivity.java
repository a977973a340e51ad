/*
 * Runs a Weibo OAuth sign-in inside a WeiboOAuthView and turns its outcome into this activity's
 * result. The listener given to startAuth gets the redirect values; on completion the code goes to
 * a background task that asks WeiboShareHelper for a token, while cancel or an SDK error finish at
 * once. Each of the three listener paths ends in finishWithResult.
 */
package com.mitara.notes.share.weibo.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;

import com.mitara.notes.share.weibo.WeiboConstants;
import com.mitara.notes.share.weibo.WeiboShareHelper;
import com.mitara.notes.utils.NotesDebug;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Shows the Weibo sign-in page in a WeiboOAuthView. The redirect's code is exchanged for an access
 * token, which WeiboShareHelper stores; the activity closes with RESULT_OK when it got one and
 * RESULT_CANCELED otherwise.
 */
public class WeiboAuthActivity extends Activity {

    private WeiboOAuthView mOAuthView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOAuthView = new WeiboOAuthView(this);
        setContentView(mOAuthView);
        mOAuthView.startAuth(WeiboConstants.APP_KEY, WeiboConstants.REDIRECT_URL, new WeiboAuthListener() {
            @Override
            public void onComplete(Bundle values) {
                // The values bundle carries the authorization code under "code"; a missing key
                // gives null, which is passed on unchanged.
                requestAccessToken(values.getString("code"));
            }

            @Override
            public void onCancel() {
                finishWithResult(false);
            }

            @Override
            public void onWeiboException(WeiboException e) {
                NotesDebug.e("Weibo login failed: " + e.getMessage());
                finishWithResult(false);
            }
        });
    }

    /**
     * The token exchange runs in doInBackground, off the main thread; its result comes back on the
     * main thread in onPostExecute, where the activity is finished.
     */
    private void requestAccessToken(String code) {
        new AsyncTask<String, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(String... params) {
                return WeiboShareHelper.requestAccessToken(getApplicationContext(), params[0]);
            }

            @Override
            protected void onPostExecute(Boolean success) {
                finishWithResult(success);
            }
        }.execute(code);
    }

    private void finishWithResult(boolean success) {
        // RESULT_OK only when the token exchange reported success; cancel, an SDK error and a
        // failed exchange all give RESULT_CANCELED.
        setResult(success ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
