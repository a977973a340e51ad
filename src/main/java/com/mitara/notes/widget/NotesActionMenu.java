/*
 * Builds an action sheet in code: a vertical root holds one layout for action buttons and, below
 * it, a cancel button. Buttons added later go into the inner layout, so a second addActionItem
 * call puts its list after the first and still above cancel.
 */
package com.mitara.notes.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.List;

/**
 * A dialog of buttons, one per action in the order given, and a cancel button under them.
 */
public class NotesActionMenu extends Dialog {

    public static class ActionItem {
        private int mTextRes;
        private View.OnClickListener mListener;

        public ActionItem(int textRes, View.OnClickListener listener) {
            mTextRes = textRes;
            mListener = listener;
        }
    }

    private LinearLayout mItemsLayout;
    private Button mNegativeButton;

    public NotesActionMenu(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        mItemsLayout = new LinearLayout(context);
        mItemsLayout.setOrientation(LinearLayout.VERTICAL);
        mNegativeButton = new Button(context);
        mNegativeButton.setText(com.mitara.notes.R.string.cancel);
        // The items layout is added before the cancel button, so action buttons added at any time
        // stay above cancel.
        root.addView(mItemsLayout);
        root.addView(mNegativeButton);
        setContentView(root);
    }

    /**
     * A click closes the menu, then runs the item's action.
     */
    public void addActionItem(List<ActionItem> items) {
        for (final ActionItem item : items) {
            Button button = new Button(getContext());
            button.setText(item.mTextRes);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu is closed before the action runs, so anything the action shows does
                    // not sit under this menu.
                    dismiss();
                    // The listener is called without a null check, so each ActionItem needs one.
                    item.mListener.onClick(v);
                }
            });
            mItemsLayout.addView(button);
        }
    }

    public void setNegativeButton(View.OnClickListener listener) {
        // This listener replaces any earlier one; unlike an action button, cancel does not close
        // the menu unless the listener does.
        mNegativeButton.setOnClickListener(listener);
    }
}
