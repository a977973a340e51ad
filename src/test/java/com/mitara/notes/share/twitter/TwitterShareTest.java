/*
 * Tests Twitter sign-in and posting through ShareCenterActivity against the local TwitterServer
 * stub, whose consumer key and secret setUp stores in preferences. For sign-in, the test starts
 * TwitterAuthActivity from the intent doLogin fires and waits for its OAuth WebView to load. It
 * then plays the browser and hands the auth activity's result back, which ends in the
 * LoginCallback that sets mLoginResult. The sharing tests put the stub owner's token straight into
 * preferences and judge each outcome by the total toast count, using waitFor, which sleeps and
 * idles the main looper for up to 10 s.
 */
package com.mitara.notes.share.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.webkit.WebViewClient;

import com.mitara.notes.R;
import com.mitara.notes.share.ShareActivity;
import com.mitara.notes.share.ShareCenterActivity;
import com.mitara.notes.share.ShareSNSCenter;
import com.mitara.notes.stubs.TwitterServer;
import com.mitara.notes.utils.Constants;
import com.mitara.notes.utils.Constants.PrefKeys;
import com.mitara.notes.widget.ChooserDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class TwitterShareTest {

    private static final ShareSNSCenter.SHARE_TYPE TWITTER = ShareSNSCenter.SHARE_TYPE.TWITTER;

    private TwitterServer mServer;
    private ShareCenterActivity mActivity;
    /**
     * The sign-in intent ShareCenterActivity started, kept so the result can be delivered back
     * against the same request.
     */
    private Intent mAuthRequest;
    /**
     * Set by the LoginCallback; it stays null until that callback fires.
     */
    private Boolean mLoginResult;

    @Before
    public void setUp() throws Exception {
        mServer = TwitterServer.start();
        prefs().edit().putString(PrefKeys.TWITTER_CONSUMER_KEY, mServer.getConsumerKey())
                .putString(PrefKeys.TWITTER_CONSUMER_SECRET, mServer.getConsumerSecret()).apply();
        mActivity = Robolectric.buildActivity(ShareCenterActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void loginGetsAndStoresTheAccessToken() throws Exception {
        assertFalse(mActivity.isLogin(TWITTER));
        ActivityController<TwitterAuthActivity> auth = startLogin();
        TwitterOAuthView view = loadedOAuthView(auth);

        // The test plays the browser: the signed-in user allows the app and is sent on.
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(view).getLastLoadedUrl()).openConnection();
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        String callback = page.getHeaderField("Location");
        assertTrue(callback.startsWith("x-oauthflow-twitter://callback?"));
        // Handing the callback to the WebView client makes the auth activity start an intent,
        // which is delivered back to it as onNewIntent would get it.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, callback);
        auth.newIntent(shadowOf(auth.get()).getNextStartedActivity());

        finishLogin(auth);
        assertTrue(mLoginResult);
        assertTrue(mActivity.isLogin(TWITTER));
    }

    @Test
    public void textIsTweetedAndEachPictureGoesWithTheText() throws Exception {
        logInAsOwner();
        // The chooser's Twitter entry opens the compose screen with the text.
        Intent compose = new Intent(mActivity, ShareActivity.class).putExtra(Intent.EXTRA_TEXT, "Hello")
                .putExtra(ChooserDialog.EXTRA_SHARE_TYPE, Constants.SHARE_TYPE_TWITTER_INT);
        Robolectric.buildActivity(ShareActivity.class, compose).setup().get().findViewById(R.id.share_send).performClick();
        waitForToasts(1);
        assertEquals("Hello", mServer.getPosts().get(0).mText);
        assertNull(mServer.getPosts().get(0).mMedia);

        ShareSNSCenter.ShareContent pictures = new ShareSNSCenter.ShareContent(2, "Two pictures");
        addPicture(pictures, "one");
        addPicture(pictures, "two");
        mActivity.share(TWITTER, pictures);
        // Each picture goes out as its own post with the same text, and the toast total reaches 3
        // with the first tweet's toast.
        waitForToasts(3);
        Set<String> sent = new HashSet<String>();
        for (TwitterServer.Post post : mServer.getPosts().subList(1, 3)) {
            assertEquals("Two pictures", post.mText);
            // The media bytes equal the file contents written by addPicture, so the upload reads
            // the file at the path given. The posts are compared as a set, so their order does not
            // matter.
            sent.add(new String(post.mMedia, "UTF-8"));
        }
        assertEquals(new HashSet<String>(Arrays.asList("one", "two")), sent);
        assertEquals("Shared", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void oauthViewLeavesLoginErrorToTheViewAndEndsTheLoginFalse() throws Exception {
        ActivityController<TwitterAuthActivity> auth = startLogin();
        TwitterOAuthView view = loadedOAuthView(auth);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // Cuts the path from "/oauth/" onward, leaving the stub's scheme, host and port.
        String base = shadowOf(view).getLastLoadedUrl().replaceAll("/oauth/.*", "");

        // A trailing slash makes an ordinary page, which the client loads into the view.
        client.shouldOverrideUrlLoading(view, base + "/login/error/");
        assertEquals(base + "/login/error/", shadowOf(view).getLastLoadedUrl());
        client.onPageStarted(view, base + "/login/error/", null);
        assertFalse(auth.get().isFinishing());

        // The login-error page, with or without a query, is neither handed off nor loaded here.
        assertFalse(client.shouldOverrideUrlLoading(view, base + "/login/error?e=1"));
        assertEquals(base + "/login/error/", shadowOf(view).getLastLoadedUrl());
        assertNull(shadowOf(auth.get()).getNextStartedActivity());
        client.onPageStarted(view, base + "/login/error?e=1", null);
        // Starting the login-error page ends the auth activity, and its result reports sign-in as
        // failed.
        finishLogin(auth);
        assertFalse(mLoginResult);
        assertFalse(mActivity.isLogin(TWITTER));
    }

    @Test
    public void emptyTextSendsNothingAndRefusalsShowTheCode() throws Exception {
        logInAsOwner();
        // Empty text fails with no API code and posts nothing.
        mActivity.share(TWITTER, new ShareSNSCenter.ShareContent(1, ""));
        waitForToasts(1);
        assertEquals("Sharing failed", ShadowToast.getTextOfLatestToast());

        // A revoked token makes the API refuse with code 89, which the toast shows.
        prefs().edit().putString(PrefKeys.TWITTER_OAUTH_KEY, "1-revoked").apply();
        mActivity.share(TWITTER, new ShareSNSCenter.ShareContent(3, "Hello"));
        waitForToasts(2);
        assertEquals("Sharing failed (89)", ShadowToast.getTextOfLatestToast());
        assertTrue(mServer.getPosts().isEmpty());
    }

    /**
     * Starts sign-in with a callback that records the outcome, then builds the auth activity from
     * the intent that was started.
     */
    private ActivityController<TwitterAuthActivity> startLogin() {
        mActivity.doLogin(TWITTER, new ShareSNSCenter.LoginCallback() {
            @Override
            public void onLoginFinished(boolean isSuccess) {
                mLoginResult = isSuccess;
            }
        });
        mAuthRequest = shadowOf(mActivity).getNextStartedActivity();
        return Robolectric.buildActivity(TwitterAuthActivity.class, mAuthRequest).setup();
    }

    /**
     * The OAuth page URL may not be loaded at once, so this waits until the WebView has recorded
     * one.
     */
    private TwitterOAuthView loadedOAuthView(ActivityController<TwitterAuthActivity> auth) throws Exception {
        final TwitterOAuthView view = (TwitterOAuthView) auth.get().findViewById(R.id.twitter_oauth_view);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(view).getLastLoadedUrl() != null;
            }
        });
        return view;
    }

    private void finishLogin(final ActivityController<TwitterAuthActivity> auth) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return auth.get().isFinishing();
            }
        });
        // Delivers the auth activity's result code and data to ShareCenterActivity against the
        // original request, which leads to the LoginCallback.
        shadowOf(mActivity).receiveResult(mAuthRequest, shadowOf(auth.get()).getResultCode(),
                shadowOf(auth.get()).getResultIntent());
    }

    private void logInAsOwner() {
        // Puts the stub owner's token and secret in place, so sharing needs no sign-in.
        prefs().edit().putString(PrefKeys.TWITTER_OAUTH_KEY, mServer.getOwnerToken())
                .putString(PrefKeys.TWITTER_OAUTH_SECRET, mServer.getOwnerSecret()).apply();
    }

    private void addPicture(ShareSNSCenter.ShareContent content, String bytes) throws Exception {
        File file = new File(mActivity.getCacheDir(), bytes + ".png");
        // The file holds the string's bytes, so the server can tell which picture arrived; the 1x1
        // bitmap goes along with the path.
        Files.write(file.toPath(), bytes.getBytes("UTF-8"));
        content.addPicture(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), file.getPath());
    }

    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(PrefKeys.USER_SHARED_PREFERENCE,
                Context.MODE_PRIVATE);
    }

    private static void waitForToasts(final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // ShadowToast counts every toast shown in the test, so callers pass a running
                // total, not a count for the latest action.
                return ShadowToast.shownToastCount() >= count;
            }
        });
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Polls every 20 ms for up to 10 s and fails with "timed out" after that; idling the main
        // looper each round lets posted callbacks and toasts run.
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
