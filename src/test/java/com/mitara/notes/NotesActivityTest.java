/*
 * Exercises the main notes screen and its share menu under Robolectric. The static helpers here
 * are shared with the other test classes: they launch the screen as the launcher does, fill the
 * editor, open the share dialog, and find and click dialog buttons by their visible text. The
 * tests check saving on pause and reading back, the add and more buttons, which menu items appear,
 * the order of the text chooser, the picture line limit, the preview's closing animation, the
 * e-mail attachments and the web-page alias.
 */
package com.mitara.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.mitara.notes.data.NotesProvider;
import com.mitara.notes.data.ResolveInfoComparator;
import com.mitara.notes.share.ShareActivity;
import com.mitara.notes.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotesActivityTest {

    /**
     * Resolves this package's MAIN/LAUNCHER intent and builds NotesActivity with it, so the
     * activity receives the intent a home screen would send. setup() takes it through create,
     * start and resume.
     */
    static ActivityController<NotesActivity> launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        // Makes the intent explicit from the resolved entry. If no launcher entry resolves, info
        // is null and this line throws.
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        return Robolectric.buildActivity(NotesActivity.class, launcher).setup();
    }

    /**
     * The text is set only in the editor after launch; it reaches the provider only once the
     * activity is paused.
     */
    static NotesActivity openWith(String detail) {
        NotesActivity activity = launch().get();
        ((EditText) activity.findViewById(R.id.note_detail)).setText(detail);
        return activity;
    }

    /**
     * Walks the view tree depth first and adds each Button in child order to the list it was
     * given, which it also returns.
     */
    static List<Button> buttons(View view, List<Button> found) {
        if (view instanceof Button) {
            found.add((Button) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                buttons(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /**
     * Labels keep the walk order, so tests compare the menu's order as well as its contents.
     */
    static List<String> labels(Dialog dialog) {
        List<String> labels = new ArrayList<String>();
        for (Button b : buttons(dialog.getWindow().getDecorView(), new ArrayList<Button>())) {
            labels.add(b.getText().toString());
        }
        return labels;
    }

    /**
     * Returns whichever dialog was shown last, which is the previous one if the click opened none.
     */
    static Dialog openShareMenu(NotesActivity activity) {
        activity.findViewById(R.id.share_button).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Clicks the first button whose text matches exactly; if none matches, the error lists the
     * labels that were present.
     */
    static void click(Dialog dialog, String label) {
        for (Button b : buttons(dialog.getWindow().getDecorView(), new ArrayList<Button>())) {
            if (b.getText().toString().equals(label)) {
                b.performClick();
                return;
            }
        }
        throw new AssertionError("no " + label + " in " + labels(dialog));
    }

    /**
     * Builds a fake app entry whose label is its package name and whose activity is pkg + ".Send",
     * e.g. "com.a.Send".
     */
    static ResolveInfo app(String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.nonLocalizedLabel = pkg;
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Send";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = pkg;
        return info;
    }

    @Test
    public void openEditSaveAddAndSettings() {
        ActivityController<NotesActivity> controller = launch();
        NotesActivity activity = controller.get();
        EditText detail = activity.findViewById(R.id.note_detail);
        assertEquals("", detail.getText().toString());
        detail.setText("# Groceries\nmilk");
        // Pausing saves the note; the newest row (_id DESC) holds the heading text "Groceries"
        // without "# " as its title.
        controller.pause();
        Cursor c = activity.getContentResolver().query(NotesProvider.CONTENT_URI_NOTES,
                new String[] { "title", "detail" }, null, null, "_id DESC");
        assertTrue(c.moveToFirst());
        assertEquals("Groceries", c.getString(0));
        assertEquals("# Groceries\nmilk", c.getString(1));
        c.close();

        // A fresh launch opens with the last saved note.
        EditText again = launch().get().findViewById(R.id.note_detail);
        assertEquals("# Groceries\nmilk", again.getText().toString());

        // Resumed again before the add and more buttons are used.
        controller.resume();
        activity.findViewById(R.id.add_button).performClick();
        assertEquals("", detail.getText().toString());
        activity.findViewById(R.id.more_button).performClick();
        assertEquals(NotesSettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareMenuItemsFollowTheNote() {
        // A note with an image tag loses "Send as text" and gains "Send by e-mail".
        assertEquals(List.of("Send as text", "Send as picture", "Share as web page", "Cancel"),
                labels(openShareMenu(openWith("plain text"))));
        assertEquals(List.of("Send as picture", "Send by e-mail", "Share as web page", "Cancel"),
                labels(openShareMenu(openWith("a <image w=1 h=1 describe=x name=p.png> b"))));
    }

    @Test
    public void textOpensChooserWithOwnEntriesFirstAndBlackListOut() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        // Three apps accept text/plain SEND; the one under the Twitter package is expected to be
        // left out of the chooser.
        for (String pkg : new String[] { "com.a", "com.b", "com.twitter.android" }) {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(send, app(pkg));
        }
        // Raising com.b's chosen priority puts it ahead of com.a.
        ResolveInfoComparator.updateChosenPriority(RuntimeEnvironment.getApplication(), app("com.b"));
        NotesActivity activity = openWith("hello");
        click(openShareMenu(activity), "Send as text");
        Dialog chooser = ShadowDialog.getLatestDialog();
        // The app's own entries come first, then the installed apps in priority order.
        assertEquals(List.of("Twitter", "Weibo", "com.b", "com.a"), labels(chooser));

        click(chooser, "Twitter");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("hello", started.getStringExtra(Intent.EXTRA_TEXT));
        // Choosing Twitter goes through ShareActivity, carrying the note text and the Twitter
        // share type.
        assertEquals(Constants.SHARE_TYPE_TWITTER_INT, started.getIntExtra("share_type", 0));
    }

    @Test
    public void pictureRefusesTooManyLines() {
        // This first activity only supplies the resources to read the limit from.
        NotesActivity activity = openWith("");
        int max = activity.getResources().getInteger(R.integer.config_longweibo_maxline);
        // new char[max - 1] holds NUL characters, and each becomes '\n'; with max = 3 the note is
        // "\n\n". The preview does not start and an AlertDialog is shown instead.
        NotesActivity tooLong = openWith(new String(new char[max - 1]).replace("\0", "\n"));
        click(openShareMenu(tooLong), "Send as picture");
        assertNull(shadowOf(tooLong).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    @Test
    public void leavingAScreenOpenedWithTheAnimationExtraPlaysItsClosingPair() {
        NotesActivity activity = openWith("pic");
        click(openShareMenu(activity), "Send as picture");
        Convert2PicturePreviewActivity preview = Robolectric.buildActivity(Convert2PicturePreviewActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        preview.findViewById(R.id.button_cancel).performClick();
        assertTrue(preview.isFinishing());
        // Cancel finishes the preview with fake_anim entering and slide_down_out leaving.
        assertEquals(R.anim.fake_anim, shadowOf(preview).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.slide_down_out, shadowOf(preview).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void emailCarriesImagesAndText() {
        // Two image tags; the streams follow tag order, so index 1 is b.png.
        NotesActivity activity = openWith("see <image w=1 h=1 describe=x name=a.png> <image w=1 h=1 describe=y name=b.png>");
        click(openShareMenu(activity), "Send by e-mail");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the mail intent, a SEND_MULTIPLE of type message/rfc822.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        ArrayList<Uri> images = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(Uri.parse(Constants.ATT_IMAGE_STORAGE_PATH + "b.png"), images.get(1));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("see"));
    }

    @Test
    public void urlOpensWebPagePreviewThroughAlias() {
        // The "## Trip" heading gives the title "Trip", and the two lines give the line count 2.
        NotesActivity activity = openWith("## Trip\nday one");
        click(openShareMenu(activity), "Share as web page");
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.draberen.notes.RlsWebPageSharePreviewActivity", page.getComponent().getClassName());
        assertEquals("Trip", page.getStringExtra("webpage_title"));
        assertEquals(2, page.getIntExtra("webpage_notes_line_count", 0));
        // The intent names the alias, and resolving it leads to WebPageSharePreviewActivity as the
        // target activity.
        ResolveInfo target = activity.getPackageManager().resolveActivity(page, 0);
        assertEquals(WebPageSharePreviewActivity.class.getName(), target.activityInfo.targetActivity);
    }
}
