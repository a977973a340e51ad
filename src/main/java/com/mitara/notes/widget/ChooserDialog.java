package com.mitara.notes.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

// TODO part C
public class ChooserDialog extends Dialog {

    public interface OnChooserItemClickListener {
        void onChooserItemClick(Intent intent, ResolveInfo info);
    }

    public ChooserDialog(Context context, Intent intent, List<String> blackList, List<ResolveInfo> customItems) {
        super(context);
    }

    public void setOnChooserIntemClickListener(OnChooserItemClickListener listener) {
    }

    public void startActivityByResolveInfo(ResolveInfo info) {
    }
}
