package com.mitara.notes.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import java.util.List;

// TODO part C
public class NotesActionMenu extends Dialog {

    public static class ActionItem {
        public ActionItem(int textRes, View.OnClickListener listener) {
        }
    }

    public NotesActionMenu(Context context) {
        super(context);
    }

    public void addActionItem(List<ActionItem> items) {
    }

    public void setNegativeButton(View.OnClickListener listener) {
    }
}
