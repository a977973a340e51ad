/*
 * Prepares the test application as a running host and shows its first screen. The web-page server
 * accepts ticket "T1", and an account of the app's type holds that same ticket as its token. The
 * Twitter server's consumer key and secret are written into the user preferences. The launcher
 * entry is resolved and built by class name, and the window is drawn into a PNG under target/.
 */
package com.mitara.notes;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.mitara.notes.share.webpage.NotesAccountManager;
import com.mitara.notes.stubs.TwitterServer;
import com.mitara.notes.stubs.WebPageServer;
import com.mitara.notes.stubs.WeiboServer;
import com.mitara.notes.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command (`mvn -q test -Dtest=StartApp`), not a test of a job: it plays the
 * host, starting the stand-in servers and then the launcher from its MAIN/LAUNCHER intent, and
 * saves a picture of the screen at phone size.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        WeiboServer.start();
        // The same ticket is set as the account's token at 598, so the web-page service accepts
        // that account.
        WebPageServer.start().addTicket("T1");
        AccountManager accounts = AccountManager.get(context);
        // The authenticator for the account type is registered before the account is added.
        shadowOf(accounts).addAuthenticator(Constants.ACCOUNT_TYPE);
        Account account = new Account("ann", Constants.ACCOUNT_TYPE);
        shadowOf(accounts).addAccount(account);
        accounts.setAuthToken(account, NotesAccountManager.TICKET_TOKEN_TYPE, "T1");
        TwitterServer twitter = TwitterServer.start();
        // apply() writes asynchronously, but the values are visible to later reads from the same
        // preferences at once.
        context.getSharedPreferences(Constants.PrefKeys.USER_SHARED_PREFERENCE, Context.MODE_PRIVATE).edit()
                .putString(Constants.PrefKeys.TWITTER_CONSUMER_KEY, twitter.getConsumerKey())
                .putString(Constants.PrefKeys.TWITTER_CONSUMER_SECRET, twitter.getConsumerSecret()).apply();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveActivity(launcher, 0);
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        // Builds whatever class the launcher entry names; asSubclass throws if that class is not
        // an Activity.
        Activity activity = Robolectric.buildActivity(
                Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();

        View root = activity.getWindow().getDecorView();
        // 1080 × 1920 px is 360 × 640 dp at xxhdpi's factor of 3, matching the Config qualifier;
        // native graphics mode makes draw produce real pixels.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap screen = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The path is relative to the working directory, which under Maven is the module
        // directory.
        File file = new File("target/notes-start.png");
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality value 100 has no effect.
        screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen saved to " + file.getAbsolutePath());
    }
}
