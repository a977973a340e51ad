/*
 * Builds the share chooser as a scrolling dialog with one button per entry. A tap either hands a
 * targeted copy of the intent to the listener or, with no listener, starts that activity, records
 * the choice and closes the dialog. buildIntent copies the template for each entry and adds a
 * share-type extra to this app's own Twitter and Weibo entries, so one receiving activity can tell
 * them apart.
 */
package com.mitara.notes.widget;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.mitara.notes.R;
import com.mitara.notes.data.ResolveInfoComparator;
import com.mitara.notes.utils.Constants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists this app's own share entries first, then the activities that take the intent, less the
 * black-listed packages, the most chosen first.
 */
public class ChooserDialog extends Dialog {

    /**
     * The extra that tells ShareActivity which network an entry of this app's stands for.
     */
    public static final String EXTRA_SHARE_TYPE = "share_type";

    public interface OnChooserItemClickListener {
        void onChooserItemClick(Intent intent, ResolveInfo info);
    }

    /**
     * The template intent; each tap works on a copy, so the component set for one entry never
     * carries over to another.
     */
    private Intent mIntent;
    private List<ResolveInfo> mItems = new ArrayList<ResolveInfo>();
    private OnChooserItemClickListener mListener;

    public ChooserDialog(Context context, Intent intent, List<String> blackList, List<ResolveInfo> customItems) {
        super(context);
        mIntent = intent;
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> apps = new ArrayList<ResolveInfo>();
        for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
            if (!blackList.contains(info.activityInfo.packageName)) {
                apps.add(info);
            }
        }
        // Only the resolved apps are sorted, so the custom entries keep the order the caller gave.
        Collections.sort(apps, new ResolveInfoComparator(context));
        // Custom entries are not checked against the black list and may repeat an app that also
        // resolves the intent.
        mItems.addAll(customItems);
        mItems.addAll(apps);

        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        for (final ResolveInfo info : mItems) {
            Button item = new Button(context);
            // Label and icon are loaded for each entry while the dialog is being built, on the
            // calling thread.
            item.setText(info.loadLabel(pm));
            item.setCompoundDrawablesWithIntrinsicBounds(info.loadIcon(pm), null, null, null);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so setting it after the dialog is shown
                    // still works; with a listener nothing is started, recorded or dismissed here,
                    // and that is left to the listener.
                    if (mListener != null) {
                        mListener.onChooserItemClick(buildIntent(info), info);
                    } else {
                        startActivityByResolveInfo(info);
                    }
                }
            });
            list.addView(item);
        }
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(list);
        setContentView(scrollView);
    }

    public void setOnChooserItemClickListener(OnChooserItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Starts the intent at the chosen activity, records the choice and closes the chooser.
     */
    public void startActivityByResolveInfo(ResolveInfo info) {
        getContext().startActivity(buildIntent(info));
        // Recording the choice feeds ResolveInfoComparator, which orders the next chooser.
        ResolveInfoComparator.updateChosenPriority(getContext(), info);
        dismiss();
    }

    private Intent buildIntent(ResolveInfo info) {
        // Copying the template keeps its action, data and extras, and pinning the component sends
        // the intent straight to the chosen activity.
        Intent intent = new Intent(mIntent);
        intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        // The share-type extra is added only to entries of this app's own package, told apart by
        // the label resource of their activity; other labels get no extra.
        if (getContext().getPackageName().equals(info.activityInfo.packageName)) {
            if (info.activityInfo.labelRes == R.string.share_note_twitter) {
                intent.putExtra(EXTRA_SHARE_TYPE, Constants.SHARE_TYPE_TWITTER_INT);
            } else if (info.activityInfo.labelRes == R.string.share_note_weibo) {
                intent.putExtra(EXTRA_SHARE_TYPE, Constants.SHARE_TYPE_WEIBO_INT);
            }
        }
        return intent;
    }
}
