package com.mitara.notes.share.twitter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mitara.notes.utils.Constants;
import com.mitara.notes.utils.NotesDebug;
import com.mitara.notes.utils.UINotifyUtils;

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
        return !TextUtils.isEmpty(prefs.getString(Constants.PrefKeys.TWITTER_OAUTH_KEY, null))
                && !TextUtils.isEmpty(prefs.getString(Constants.PrefKeys.TWITTER_OAUTH_SECRET, null));
    }

    public static void sendTweet(Context context, String text) {
        updateStatus(context, new StatusUpdate(text));
    }

    public static void sendImage(Context context, String text, String imagePath) {
        updateStatus(context, new StatusUpdate(text).media(new File(imagePath)));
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
        return new TwitterFactory(builder.build()).getInstance();
    }

    static void storeAccessToken(Context context, AccessToken accessToken) {
        getPreferences(context).edit()
                .putString(Constants.PrefKeys.TWITTER_OAUTH_KEY, accessToken.getToken())
                .putString(Constants.PrefKeys.TWITTER_OAUTH_SECRET, accessToken.getTokenSecret())
                .apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(Constants.PrefKeys.USER_SHARED_PREFERENCE, Context.MODE_PRIVATE);
    }

    /**
     * Posts off the main thread and shows the outcome, with Twitter's error code on failure.
     */
    private static void updateStatus(Context context, final StatusUpdate status) {
        SharedPreferences prefs = getPreferences(context);
        final Twitter twitter = getTwitter(context);
        twitter.setOAuthAccessToken(new AccessToken(prefs.getString(Constants.PrefKeys.TWITTER_OAUTH_KEY, null),
                prefs.getString(Constants.PrefKeys.TWITTER_OAUTH_SECRET, null)));
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    twitter.updateStatus(status);
                    showToast(UINotifyUtils.SHARE_TOAST.SHARED_SUCCESS, "");
                } catch (TwitterException e) {
                    NotesDebug.error("updateStatus error", e);
                    showToast(UINotifyUtils.SHARE_TOAST.SHARED_FAILED, "" + e.getErrorCode());
                }
            }
        });
    }

    private static void showToast(final UINotifyUtils.SHARE_TOAST toast, final String extra) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                UINotifyUtils.showToastForShare(toast, extra);
            }
        });
    }
}
