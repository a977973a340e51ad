/*
 * Robolectric tests that drive Weibo sharing end to end against the local WeiboServer stub. They
 * cover sign-in through WeiboAuthActivity, whose WebView the test steers to the redirect URL as a
 * browser would. They also cover posting text or a picture, sending long notes as a picture, and
 * the error toasts. setUp starts the stub and makes paused AsyncTasks run their background work on
 * the calling thread, so the work is done by the time the test idles the main looper. The helpers
 * reuse NotesActivityTest to open a note and pick Weibo from the share chooser, then build
 * ShareActivity from the intent that was fired.
 */
package com.mitara.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.mitara.notes.data.NotesProvider;
import com.mitara.notes.share.ShareActivity;
import com.mitara.notes.share.weibo.WeiboConstants;
import com.mitara.notes.share.weibo.ui.WeiboAuthActivity;
import com.mitara.notes.stubs.WebPageServer;
import com.mitara.notes.stubs.WeiboServer;
import com.mitara.notes.utils.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
public class WeiboShareTest {
    /**
     * Stub Weibo API for this test; it hands out grant codes and records the access tokens it
     * issued and the statuses posted to it.
     */
    private WeiboServer mStub;

    @Before
    public void setUp() throws Exception {
        mStub = WeiboServer.start();
        // Running each command inline means a background task has finished before the click or
        // idle() returns, so results can be asserted straight after.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
    }

    @After
    public void tearDown() {
        // Stopped after each test so the next setUp starts a new stub with no recorded tokens or
        // statuses.
        mStub.stop();
    }

    private static void idle() {
        // Runs everything queued on the main looper, such as AsyncTask results posted back by the
        // inline executor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The sign-in page, with the test as the browser reaching the redirect URL. */
    private static WeiboAuthActivity authorize(String query) {
        // Built on its own rather than from a started intent, so any request code or result
        // routing is up to the caller.
        WeiboAuthActivity auth = Robolectric.buildActivity(WeiboAuthActivity.class).setup().get();
        // The sign-in WebView is taken as the first child of the content root, and the assertion
        // checks it loaded a URL carrying the app key as client_id.
        WebView view = (WebView) ((ViewGroup) auth.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shadowOf(view).getLastLoadedUrl().contains("client_id=" + WeiboConstants.APP_KEY));
        shadowOf(view).getWebViewClient().onPageStarted(view, WeiboConstants.REDIRECT_URL + query, null);
        idle();
        // Every redirect the tests pass in must end the activity; callers then read its result
        // code to tell success from refusal.
        assertTrue(auth.isFinishing());
        return auth;
    }

    private static ShareActivity start(Intent intent) {
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    /**
     * Opens a note holding the text, picks "Send as text" and then "Weibo" in the chooser dialog,
     * and builds ShareActivity from the intent NotesActivity started.
     */
    private static ShareActivity chooseWeibo(String text) {
        NotesActivity notes = NotesActivityTest.openWith(text);
        NotesActivityTest.click(NotesActivityTest.openShareMenu(notes), "Send as text");
        NotesActivityTest.click(ShadowDialog.getLatestDialog(), "Weibo");
        return start(shadowOf(notes).getNextStartedActivity());
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast().toString();
    }

    /**
     * With no stored token, Send first starts the sign-in activity for a result; only after
     * RESULT_OK comes back is the text posted.
     */
    @Test
    public void sendWithoutTokenLogsInAtTheApiThenPostsText() {
        ShareActivity share = chooseWeibo("hello weibo");
        share.findViewById(R.id.share_send).performClick();
        ShadowActivity.IntentForResult login = shadowOf(share).getNextStartedActivityForResult();
        assertEquals(Constants.REQUEST_CODE_WEIBO_SHARE, login.requestCode);

        WeiboAuthActivity auth = authorize("?code=" + mStub.grantCode());
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
        // Delivers the sign-in result to ShareActivity as the system would; idle() then lets the
        // post finish and the toast show.
        shadowOf(share).receiveResult(login.intent, Activity.RESULT_OK, null);
        idle();
        assertEquals("hello weibo", mStub.getStatuses().get(0).text);
        // The status must carry the first token the stub issued, which shows the code from the
        // redirect was exchanged and the token used.
        assertEquals(mStub.getAccessTokens().get(0), mStub.getStatuses().get(0).accessToken);
        assertEquals("Shared", toast());
        assertTrue(share.isFinishing());
    }

    @Test
    public void longNoteGoesAsPictureFromPreviewResetsWeiboTextAndClosesPreview() throws Exception {
        // Signs in first, so the later send goes straight through with no sign-in step.
        authorize("?code=" + mStub.grantCode());
        // new char[141] is 141 NUL chars, and replace turns them into 141 'x', one over the 140
        // that still goes as plain text in the test below.
        NotesActivity notes = NotesActivityTest.openWith(new String(new char[141]).replace('\0', 'x'));
        NotesActivityTest.openShareMenu(notes).dismiss();
        NotesFragment fragment = (NotesFragment) notes.getFragmentManager().findFragmentById(android.R.id.content);
        // With a null selection the update sets weibo_text to "draft" on every note, so the final
        // poll can see it reset to "".
        ContentValues draft = new ContentValues();
        draft.put("weibo_text", "draft");
        notes.getContentResolver().update(NotesProvider.CONTENT_URI_NOTES, draft, null, null);

        fragment.startShareActivity(fragment.getNoteData());
        ShareActivity longPost = start(shadowOf(notes).getNextStartedActivity());
        // The ShareActivity for a long note finishes at once and only starts the picture preview.
        assertTrue(longPost.isFinishing());
        Convert2PicturePreviewActivity preview = Robolectric.buildActivity(Convert2PicturePreviewActivity.class,
                shadowOf(longPost).getNextStartedActivity()).setup().get();
        preview.findViewById(R.id.button_save_and_send_long_weibo).performClick();
        idle();
        ShadowActivity.IntentForResult send = shadowOf(preview).getNextStartedActivityForResult();
        assertEquals(12288, send.requestCode);

        ShareActivity share = start(send.intent);
        ((EditText) share.findViewById(R.id.share_edit_text)).setText("my note");
        share.findViewById(R.id.share_send).performClick();
        idle();
        WeiboServer.Status status = mStub.getStatuses().get(0);
        assertEquals("my note", status.text);
        // 0x89 is the first byte of the PNG signature, so the uploaded picture is PNG data.
        assertEquals(0x89, status.picture[0] & 0xff);
        assertEquals("Shared", toast());
        // Returning the share screen's own result code to the preview is what makes the preview
        // close.
        shadowOf(preview).receiveResult(send.intent, shadowOf(share).getResultCode(), null);
        assertTrue(preview.isFinishing());
        String weiboText = "draft";
        // The reset of weibo_text is not seen at once, so the column is polled up to 500 times, 10
        // ms apart (about 5 s), until it reads empty.
        for (int i = 0; i < 500 && !weiboText.isEmpty(); i++) {
            Thread.sleep(10);
            Cursor c = notes.getContentResolver().query(NotesProvider.CONTENT_URI_NOTES,
                    new String[] { "weibo_text" }, null, null, null);
            c.moveToFirst();
            weiboText = c.getString(0);
            c.close();
        }
        assertEquals("", weiboText);
    }

    @Test
    public void redirectsThatAreNotACodeFailTheLogin() {
        ShareActivity share = chooseWeibo("hi");
        share.findViewById(R.id.share_send).performClick();
        Intent login = shadowOf(share).getNextStartedActivityForResult().intent;

        assertEquals(Activity.RESULT_CANCELED, shadowOf(authorize("?error=access_denied&error_code=21330")).getResultCode());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(authorize("?error=invalid_request&error_code=21323")).getResultCode());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(authorize("#code=never-granted")).getResultCode());
        assertTrue(mStub.getAccessTokens().isEmpty());
        shadowOf(share).receiveResult(login, Activity.RESULT_CANCELED, null);
        idle();
        assertTrue(mStub.getStatuses().isEmpty());
        assertFalse(share.isFinishing());
    }

    @Test
    public void onlyNotesOver140OrWithImagesGoAsLongPicture() {
        NotesActivity notes = NotesActivityTest.openWith("");
        NotesFragment fragment = (NotesFragment) notes.getFragmentManager().findFragmentById(android.R.id.content);
        String[] details = { new String(new char[140]).replace('\0', 'x'), new String(new char[141]).replace('\0', 'x'),
                "a <image w=1 h=1 describe=x name=p.png>" };
        for (int i = 0; i < details.length; i++) {
            ((EditText) notes.findViewById(R.id.note_detail)).setText(details[i]);
            fragment.startShareActivity(fragment.getNoteData());
            // i > 0 marks the 141-char text and the image text as the long cases.
            assertGoesAsLongPicture(i > 0, details[i], start(shadowOf(notes).getNextStartedActivity()));
        }
        // From the text chooser's Weibo entry, text alone over 140 goes as the long picture too.
        assertGoesAsLongPicture(false, details[0], chooseWeibo(details[0]));
        assertGoesAsLongPicture(true, details[1], chooseWeibo(details[1]));
    }

    /**
     * A short note starts nothing and shows its text in the editor; a long one finishes the share
     * screen after starting the preview with the text under "content" and isWeibo set to true.
     */
    private static void assertGoesAsLongPicture(boolean isLong, String detail, ShareActivity share) {
        Intent preview = shadowOf(share).getNextStartedActivity();
        assertEquals(isLong, share.isFinishing());
        if (!isLong) {
            assertNull(preview);
            assertEquals(detail, ((EditText) share.findViewById(R.id.share_edit_text)).getText().toString());
        } else {
            assertEquals(detail, preview.getStringExtra("content"));
            assertTrue(preview.getBooleanExtra("isWeibo", false));
        }
    }

    @Test
    public void failureToastsCarryTheApiErrorCode() throws Exception {
        // commit writes synchronously, so the share screen created next already reads the expired
        // token.
        RuntimeEnvironment.getApplication().getSharedPreferences(Constants.PrefKeys.USER_SHARED_PREFERENCE,
                Context.MODE_PRIVATE).edit().putString("pref_weibo_access_token", "expired").commit();
        chooseWeibo("text").findViewById(R.id.share_send).performClick();
        idle();
        assertEquals("Sharing failed (21332)", toast());

        Convert2PicturePreviewActivity preview = PicturePreviewTest.openPreview(NotesActivityTest.openWith("pic"));
        preview.findViewById(R.id.button_save_and_send_long_weibo).performClick();
        idle();
        ShareActivity share = start(shadowOf(preview).getNextStartedActivityForResult().intent);
        ((EditText) share.findViewById(R.id.share_edit_text)).setText("with picture");
        share.findViewById(R.id.share_send).performClick();
        idle();
        assertEquals("Sending the long Weibo picture failed (21332)", toast());
        assertTrue(mStub.getStatuses().isEmpty());

        // With no active network, sending the picture again stops at a network-error toast.
        shadowOf((ConnectivityManager) preview.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        preview.findViewById(R.id.button_save_and_send_long_weibo).performClick();
        idle();
        assertEquals("Network error, try again later.", toast());

        // An answer that is not the API's JSON, such as a server's HTML error page, has no code.
        WebPageServer other = WebPageServer.start();
        // The API base is read from this system property, so the share below talks to the HTML
        // page server.
        System.setProperty("notes.weibo.api.base", other.getBase());
        chooseWeibo("text").findViewById(R.id.share_send).performClick();
        idle();
        // The toast is already recorded by idle(), so the server can be stopped before the
        // assertion.
        other.stop();
        assertEquals("Sharing failed", toast());
    }
}
