/*
 * Screen callbacks for sharing a web page: progress and chooser dialogs, activity state.
 */
package com.mitara.notes;

import android.app.Activity;
import android.content.Intent;

public interface IWebPageView {
    void showProgressDialog();

    void hideProgressDialog();

    boolean isActivityRunning();

    Activity getCurrentActivity();

    void showChooserDialog(Intent intent);

    void hideChooserDialog();
}
