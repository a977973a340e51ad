/*
 * Posts to Twitter through twitter4j, with credentials from the user preferences. getTwitter
 * builds a client that holds only the app consumer. TwitterAuthActivity uses that client to log
 * in, and storeAccessToken saves the user's token, which isAuthenticated checks and updateStatus
 * attaches before posting. sendTweet and sendImage both go through updateStatus, which posts on a
 * pool thread and delivers the outcome to the main thread through handOn, with failures wrapped as
 * WeiboException to fit ShareResultCallback.
 */
package com.mitara.notes.share.twitter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.sina.weibo.sdk.exception.WeiboException;
import com.mitara.notes.share.ShareSNSCenter;
import com.mitara.notes.utils.Constants;
import com.mitara.notes.utils.NotesDebug;

import java.io.File;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Twitter on twitter4j. The consumer key and secret and the user's access token are kept in the
 * user preferences; the addresses come from twitter4j's own twitter4j.* settings.
 */
public class TwitterUtils {

    public static boolean isAuthenticated(Context context) {
        SharedPreferences prefs = getPreferences(context);
        // Both key and secret must be non-empty; if either is missing or empty, the user counts as
        // not logged in.
        return !TextUtils.isEmpty(prefs.getString(Constants.PrefKeys.TWITTER_OAUTH_KEY, null))
                && !TextUtils.isEmpty(prefs.getString(Constants.PrefKeys.TWITTER_OAUTH_SECRET, null));
    }

    public static void sendTweet(Context context, String text, ShareSNSCenter.ShareResultCallback resultCallback) {
        updateStatus(context, new StatusUpdate(text), resultCallback);
    }

    public static void sendImage(Context context, String text, String imagePath,
            ShareSNSCenter.ShareResultCallback resultCallback) {
        updateStatus(context, new StatusUpdate(text).media(new File(imagePath)), resultCallback);
    }

    /**
     * A Twitter with the consumer from the settings and no user yet.
     */
    static Twitter getTwitter(Context context) {
        SharedPreferences prefs = getPreferences(context);
        // A new builder reads the twitter4j.* settings again.
        ConfigurationBuilder builder = new ConfigurationBuilder()
                .setOAuthConsumerKey(prefs.getString(Constants.PrefKeys.TWITTER_CONSUMER_KEY, null))
                .setOAuthConsumerSecret(prefs.getString(Constants.PrefKeys.TWITTER_CONSUMER_SECRET, null));
        // Each call builds a new factory and instance, so no user token carries over from one
        // client to the next.
        return new TwitterFactory(builder.build()).getInstance();
    }

    static void storeAccessToken(Context context, AccessToken accessToken) {
        // apply writes to disk asynchronously, but the in-memory preferences change at once, so
        // isAuthenticated sees the token right away.
        getPreferences(context).edit()
                .putString(Constants.PrefKeys.TWITTER_OAUTH_KEY, accessToken.getToken())
                .putString(Constants.PrefKeys.TWITTER_OAUTH_SECRET, accessToken.getTokenSecret())
                .apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(Constants.PrefKeys.USER_SHARED_PREFERENCE, Context.MODE_PRIVATE);
    }

    /**
     * Posts off the main thread and hands the outcome to resultCallback on the main thread; a
     * refusal comes as a WeiboException whose message is the Weibo error JSON with Twitter's code.
     */
    private static void updateStatus(Context context, final StatusUpdate status,
            final ShareSNSCenter.ShareResultCallback resultCallback) {
        SharedPreferences prefs = getPreferences(context);
        // The client is built and its token set on the calling thread; only the network post runs
        // on the pool.
        final Twitter twitter = getTwitter(context);
        twitter.setOAuthAccessToken(new AccessToken(prefs.getString(Constants.PrefKeys.TWITTER_OAUTH_KEY, null),
                prefs.getString(Constants.PrefKeys.TWITTER_OAUTH_SECRET, null)));
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    twitter.updateStatus(status);
                    handOn(resultCallback, null);
                } catch (TwitterException e) {
                    NotesDebug.error("updateStatus error", e);
                    JsonObject error = new JsonObject();
                    // The message is a JSON object whose key error holds Twitter's error text and
                    // whose key error_code holds Twitter's code.
                    error.addProperty("error", e.getErrorMessage());
                    error.addProperty("error_code", e.getErrorCode());
                    handOn(resultCallback, new WeiboException(error.toString()));
                }
            }
        });
    }

    private static void handOn(final ShareSNSCenter.ShareResultCallback resultCallback, final WeiboException e) {
        // Posting to the main looper lets the callbacks touch views; a new Handler each time is
        // enough, because it only posts.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (e == null) {
                    resultCallback.onSharedSuccess();
                } else {
                    resultCallback.onSharedFailed(e);
                }
            }
        });
    }
}
