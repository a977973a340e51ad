/*
 * Each test starts a fresh web-page server that knows ticket "T1". AsyncTask work is routed onto a
 * paused executor, so background steps run only when the test runs them. setUp also writes a
 * three-byte image file and inserts a markdown note whose detail refers to it. Tests open the
 * preview with the share center's intent, press share, and then inspect the server's pages, the
 * chooser's buttons, toasts and started intents. The server numbers pages 1, 2, … in upload order,
 * and the URL assertions count on that order.
 */
package com.mitara.notes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;

import com.mitara.notes.data.NotesProvider;
import com.mitara.notes.stubs.WebPageServer;
import com.mitara.notes.share.ShareActivity;
import com.mitara.notes.share.webpage.NotesAccountManager;
import com.mitara.notes.utils.Constants;
import com.mitara.notes.utils.NotesUtil;
import com.mitara.notes.widget.ChooserDialog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;

/**
 * The URL item of the share menu: WebPageSharePreviewActivity opened through its alias, with
 * the web-page service stand-in and the account host (the shadow AccountManager).
 */
@RunWith(RobolectricTestRunner.class)
public class WebPageShareTest {
    /**
     * Holds a heading, bold text and one image tag naming a.png, the file setUp writes, so an
     * upload carries image bytes.
     */
    private static final String DETAIL = "# Trip\nday **one** <image w=1 h=1 describe= name=a.png>";

    /**
     * Holds every submitted task until runAll is called.
     */
    private final PausedExecutorService mExecutor = new PausedExecutorService();
    private Application mApp;
    private AccountManager mAccounts;
    private WebPageServer mServer;
    private long mNoteId;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        mServer = WebPageServer.start();
        mServer.addTicket("T1");
        // Installed before any activity exists, so every AsyncTask in a test queues here.
        ShadowPausedAsyncTask.overrideExecutor(mExecutor);
        mAccounts = AccountManager.get(mApp);
        shadowOf(mAccounts).addAuthenticator(Constants.ACCOUNT_TYPE);
        new File(Constants.ATT_IMAGE_STORAGE_PATH).mkdirs();
        FileOutputStream out = new FileOutputStream(Constants.ATT_IMAGE_STORAGE_PATH + "a.png");
        // These bytes come back from the server as page.images.get("a.png").
        out.write(new byte[] { 1, 2, 3 });
        out.close();
        ContentValues note = new ContentValues();
        note.put("title", "# Trip");
        note.put("detail", DETAIL);
        note.put("markdown", 1);
        // The id from the inserted URI goes into the "notesid" extra in open().
        mNoteId = ContentUris.parseId(mApp.getContentResolver().insert(NotesProvider.CONTENT_URI_NOTES, note));
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * Adds the account and stores ticket as its token. A ticket the server was never given, such
     * as "T2", is refused.
     */
    private void signIn(String name, String ticket) {
        Account account = new Account(name, Constants.ACCOUNT_TYPE);
        shadowOf(mAccounts).addAccount(account);
        mAccounts.setAuthToken(account, NotesAccountManager.TICKET_TOKEN_TYPE, ticket);
    }

    /** WeChat (its chat entry takes text) and a mail app on the device. */
    private void installApps() throws Exception {
        ShadowPackageManager pm = shadowOf(mApp.getPackageManager());
        IntentFilter text = new IntentFilter(Intent.ACTION_SEND);
        text.addCategory(Intent.CATEGORY_DEFAULT);
        text.addDataType("text/plain");
        for (ComponentName app : new ComponentName[] {
                new ComponentName("com.tencent.mm", "com.tencent.mm.Chat"),
                new ComponentName("org.mail", "org.mail.Compose") }) {
            // The label is the class name after the package, so "com.tencent.mm.Chat" shows as
            // "Chat" and "org.mail.Compose" as "Compose".
            pm.addActivityIfNotPresent(app).nonLocalizedLabel = app.getClassName().substring(app.getPackageName().length() + 1);
            pm.addIntentFilterForActivity(app, text);
        }
        // The WeChat SDK asks its own server about a shared link when the app may use the network;
        // without the grant it goes straight to WeChat, so no test reaches an outside host.
        pm.getInternalMutablePackageInfo(mApp.getPackageName()).requestedPermissions = new String[] {
                "com.mitara.notes.permission.RECEVIVE_TICKET" };
    }

    /** The preview as ShareCenterFragment.switchToWebPageActivity opens it. */
    private WebPageSharePreviewActivity open() {
        Intent intent = new Intent();
        intent.putExtra("content", DETAIL);
        intent.putExtra("notesid", mNoteId);
        intent.putExtra("markdown_tag", true);
        intent.putExtra("webpage_title", "Trip");
        intent.putExtra("webpage_notes_line_count", 2);
        // The intent names the alias, while Robolectric builds the target class itself.
        intent.setClassName(mApp, "com.draberen.notes.RlsWebPageSharePreviewActivity");
        return Robolectric.buildActivity(WebPageSharePreviewActivity.class, intent).setup().get();
    }

    /** Runs the background work and the main thread, whose clock moves on, until both are quiet. */
    private void settle() {
        // Idles the main looper 200 ms ahead, then runs the queued background tasks. Each of these
        // can post main-thread work that queues more, so the loop repeats until a pass finds
        // nothing queued.
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        } while (mExecutor.runAll() > 0);
    }

    private Dialog share(WebPageSharePreviewActivity activity) {
        activity.mShareButton.performClick();
        settle();
        return ShadowDialog.getLatestDialog();
    }

    private static ViewGroup items(Dialog chooser) {
        // The buttons sit two levels below the dialog content, as the chooser lays them out;
        // labels casts each child to Button.
        return (ViewGroup) ((ViewGroup) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    }

    private static String[] labels(Dialog chooser) {
        String[] labels = new String[items(chooser).getChildCount()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = ((Button) items(chooser).getChildAt(i)).getText().toString();
        }
        return labels;
    }

    private void choose(Dialog chooser, String label) {
        // A missing label gives index -1, and getChildAt(-1) returns null, so the click fails.
        items(chooser).getChildAt(Arrays.asList(labels(chooser)).indexOf(label)).performClick();
    }

    private int status(String url) throws Exception {
        // 200 for a published page and 404 for one that is uploaded but not yet published.
        return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
    }

    @Test
    public void shareUploadsTheNoteAndOffersItsUrl() throws Exception {
        installApps();
        signIn("ann", "T1");
        WebPageSharePreviewActivity activity = open();
        ViewGroup preview = activity.findViewById(R.id.webPagePreView);
        assertEquals(preview.getWidth() - preview.getPaddingLeft() - preview.getPaddingRight(),
                preview.getChildAt(0).getMeasuredWidth());
        Dialog chooser = share(activity);

        // The first upload of a fresh server is page "1".
        WebPageServer.Page page = mServer.getPages().get("1");
        assertEquals("Trip", page.title);
        assertEquals(DETAIL, page.content);
        assertEquals(1, page.markdown);
        assertArrayEquals(new byte[] { 1, 2, 3 }, page.images.get("a.png"));
        // Fixed entries come first, then the installed text apps.
        assertArrayEquals(new String[] { "Copy link", "Twitter", "Weibo", "WeChat Moments", "Chat", "Compose" }, labels(chooser));
        choose(chooser, "Compose");
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals("org.mail", mail.getComponent().getPackageName());
        // The mail text is the share template filled with the title and base + "/p/1".
        assertEquals(mApp.getString(R.string.share_webpage_templet, "Trip", mServer.getBase() + "/p/1"),
                mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void noAccountAsksForSignInAndTheTicketComesAfter() throws Exception {
        WebPageSharePreviewActivity activity = open();
        // Another app's ticket broadcast does not press share.
        PackageInfo other = new PackageInfo();
        other.packageName = "org.other";
        shadowOf(mApp.getPackageManager()).installPackage(other);
        mApp.createPackageContext("org.other", 0).sendBroadcast(new Intent("com.mitara.notes.RECEVIVE_TICKET"));
        settle();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // With no account, sharing shows a toast and starts the accounts screen for result with
        // request code 1.
        activity.mShareButton.performClick();
        settle();
        assertEquals(mApp.getString(R.string.login_cloud_to_share_to_webpage), ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.mitara.accounts.AccountsActivity", signIn.intent.getComponent().getClassName());
        assertEquals(1, signIn.requestCode);

        signIn("ann", "T1");
        // An OK result after signing in resumes the share: the ticket is read and one page is
        // uploaded.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, null);
        settle();
        assertEquals("T1", new NotesAccountManager().getTicket());
        assertEquals(1, mServer.getPages().size());
    }

    @Test
    public void choicesShareTheUrlAndPublishItDismissingCancelsIt() throws Exception {
        installApps();
        signIn("ann", "T1");
        WebPageSharePreviewActivity activity = open();
        String url = mServer.getBase() + "/p/";
        activity.mShareButton.performClick();
        // Stepped by hand: the note is read by the first task, and the upload is left queued when
        // the dialog is cancelled.
        shadowOf(Looper.getMainLooper()).idle();
        mExecutor.runAll();
        shadowOf(Looper.getMainLooper()).idle(); // the note is read, its upload waits to run
        ShadowDialog.getLatestDialog().cancel();
        settle();
        // Cancelling before the upload runs leaves the server with no pages and closes the
        // chooser.
        assertTrue(mServer.getPages().isEmpty());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ChooserDialog);

        choose(share(activity), "Copy link");
        settle();
        ClipboardManager clipboard = (ClipboardManager) mApp.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url + 1, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Each choice uploads a new page, so the URLs count on: Copy link 1, Moments 2, Chat 3,
        // Weibo 4.
        assertEquals(200, status(url + 1)); // any choice publishes the page

        choose(share(activity), "WeChat Moments");
        settle();
        SendMessageToWX.Req req = new SendMessageToWX.Req(shadowOf(mApp).getNextStartedActivity().getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals(url + 2, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("Trip", req.message.title);
        // Moments carries the timeline scene, the title and a thumbnail; Chat carries the session
        // scene and the formatted note text.
        assertTrue(req.message.thumbData.length > 0);

        choose(share(activity), "Chat");
        settle();
        req = new SendMessageToWX.Req(shadowOf(mApp).getNextStartedActivity().getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals(url + 3, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals(NotesUtil.formatWeixinContent(DETAIL), req.message.description);

        // Weibo sends the preview picture; a share pressed while it is being saved waits for it.
        mApp.getSharedPreferences(Constants.PrefKeys.USER_SHARED_PREFERENCE, 0).edit()
                .putString("pref_weibo_access_token", "signed in").commit();
        Dialog chooser = share(activity);
        choose(chooser, "Weibo");
        // Share is pressed again before the Weibo picture is saved. After two seconds no task is
        // queued, so the second share's note read waits for the save.
        activity.mShareButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        mExecutor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(mExecutor.hasQueuedTasks()); // the note is not read before the picture is saved
        Intent weibo = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), weibo.getComponent().getClassName());
        assertEquals(mApp.getString(R.string.share_webpage_templet, "Trip", url + 4), weibo.getStringExtra(Intent.EXTRA_TEXT));
        // The Weibo intent points to a non-empty picture file and carries URL 4 in the template.
        assertTrue(new File(((Uri) weibo.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);

        settle();
        chooser = ShadowDialog.getLatestDialog();
        // The second share then uploads page 5, which stays unpublished (404) until a choice;
        // cancelling the chooser marks it "cancelled".
        assertEquals(404, status(url + 5));
        chooser.cancel();
        settle();
        assertEquals("cancelled", mServer.getPages().get("5").state);
    }

    @Test
    public void anotherAccountGetsItsOwnTicket() {
        // The first account's share uploads page 1 with T1. After that account is removed, bob's
        // T3, now known to the server, is fetched for page 2.
        signIn("ann", "T1");
        WebPageSharePreviewActivity activity = open();
        share(activity).cancel();
        mAccounts.removeAccountExplicitly(new Account("ann", Constants.ACCOUNT_TYPE));
        signIn("bob", "T3");
        mServer.addTicket("T3");
        share(activity);
        assertEquals("T3", new NotesAccountManager().getTicket());
        assertEquals(2, mServer.getPages().size());
    }

    @Test
    public void refusedTicketAndUnreachableServiceShowTheirToasts() {
        signIn("ann", "T2");
        WebPageSharePreviewActivity activity = open();
        share(activity);
        // A ticket the server does not know gives the expiry toast; a stopped server gives the
        // network error toast.
        assertEquals("Your sign-in has expired, please sign in again.", ShadowToast.getTextOfLatestToast());

        mServer.stop();
        share(activity);
        assertEquals(mApp.getString(R.string.toast_net_error), ShadowToast.getTextOfLatestToast());
    }
}
