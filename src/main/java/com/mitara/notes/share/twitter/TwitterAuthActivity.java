/*
 * Runs Twitter's OAuth login inside the app. onCreate fetches a request token on a pool thread,
 * then on the main thread keeps it in mRequestToken and loads the authorization page. The callback
 * redirect arrives through onNewIntent, which exchanges the verifier and the kept request token
 * for an access token on another pool thread and stores it through TwitterUtils. Success and
 * failure both end in finishWithResult, which sets the result code and the flag extra together.
 */
package com.mitara.notes.share.twitter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.mitara.notes.R;
import com.mitara.notes.utils.Constants;
import com.mitara.notes.utils.NotesDebug;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Twitter login. Gets a request token and shows its authorization page in a TwitterOAuthView;
 * the view brings the callback URL back here (singleTop, so onNewIntent), where the verifier is
 * exchanged for the access token. Finishes with twitter_oauth_result_key.
 */
public class TwitterAuthActivity extends Activity {

    private TwitterOAuthView mOAuthView;
    private Twitter mTwitter;
    private RequestToken mRequestToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.twitter_auth_activity);
        mOAuthView = (TwitterOAuthView) findViewById(R.id.twitter_oauth_view);
        mOAuthView.setWebViewClientListener(new TwitterOAuthView.TwitterWebViewClientListener() {
            @Override
            public void onReceivedError(int errorCode, String description, String failingUrl) {
                // Only LOGIN_ERROR ends the login; other page errors leave the screen open.
                if (errorCode == TwitterOAuthView.LOGIN_ERROR) {
                    finishWithResult(false);
                }
            }

            @Override
            public void onPageStarted() {
            }

            @Override
            public void onPageFinished(String url) {
            }
        });

        // Kept in a field because onNewIntent uses this same instance for the access-token
        // exchange.
        mTwitter = TwitterUtils.getTwitter(this);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs on a pool thread because Android forbids network I/O on the main
                    // thread; Twitter redirects to the callback URL passed here once the user
                    // decides.
                    final RequestToken requestToken = mTwitter.getOAuthRequestToken(Constants.OAUTH_CALLBACK_URL);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Set on the main thread, the thread onNewIntent also runs on, before
                            // the page that leads to the callback is loaded.
                            mRequestToken = requestToken;
                            // RequestToken.getAuthorizationURL reads twitter4j's settings as they
                            // were on first use; this Twitter's own configuration is current.
                            mOAuthView.loadUrl(mTwitter.getConfiguration().getOAuthAuthorizationURL()
                                    + "?oauth_token=" + requestToken.getToken());
                        }
                    });
                } catch (TwitterException e) {
                    NotesDebug.error("getOAuthRequestToken error", e);
                    finishOnUiThread(false);
                }
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Uri uri = intent.getData();
        // An intent without data, or with another scheme, is ignored and the page stays open.
        if (uri == null || !Constants.OAUTH_CALLBACK_SCHEME.equals(uri.getScheme())) {
            return;
        }
        // A user who refuses comes back with "denied" and no verifier.
        final String verifier = uri.getQueryParameter("oauth_verifier");
        if (TextUtils.isEmpty(verifier)) {
            finishWithResult(false);
            return;
        }
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AccessToken accessToken = mTwitter.getOAuthAccessToken(mRequestToken, verifier);
                    // Once stored, TwitterUtils.isAuthenticated finds both key and secret, and
                    // later posts sign with them.
                    TwitterUtils.storeAccessToken(TwitterAuthActivity.this, accessToken);
                    finishOnUiThread(true);
                } catch (TwitterException e) {
                    NotesDebug.error("getOAuthAccessToken error", e);
                    finishOnUiThread(false);
                }
            }
        });
    }

    /**
     * Lets code running on pool threads finish the activity on the main thread.
     */
    private void finishOnUiThread(final boolean success) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finishWithResult(success);
            }
        });
    }

    private void finishWithResult(boolean success) {
        Intent data = new Intent();
        data.putExtra(Constants.ExtraKeys.TWITTER_OAUTH_RESULT, success);
        // The result code and the TWITTER_OAUTH_RESULT extra always agree, so the caller may read
        // either one.
        setResult(success ? RESULT_OK : RESULT_CANCELED, data);
        finish();
    }
}
