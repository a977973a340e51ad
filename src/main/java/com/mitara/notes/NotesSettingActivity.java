/*
 * Builds the notes settings screen and keeps its markdown switch tied to the stored preference.
 * onCreate sets up the title bar and the back button, hides the title bar's more and add buttons,
 * and wires the switch so every checked-state change is written through NotesUtil. Each onResume
 * reloads the switch from the stored value and hides the sync entry and its shadow. Leaving by the
 * back key or by the title bar button plays the same left_in/right_out exit animation.
 */
package com.mitara.notes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitara.notes.utils.NotesUtil;

import mitara.widget.SwitchEx;

public class NotesSettingActivity extends Activity {
    private SwitchEx mSwitchBtn;
    private TextView mCancelBtn;
    private TextView mSyncNotes;
    private NotesApplication mApplication;
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notes_settings_activity);

        // initButtons looks its views up with findViewById, so it has to run after setContentView;
        // called earlier, every lookup would return null.
        initButtons();

        mApplication = (NotesApplication) getApplication();
    }

    @Override
    protected void onResume() {
        // onResume runs after onCreate has set mSwitchBtn and mSyncNotes, so both helpers can rely
        // on those views being assigned.
        super.onResume();
        // The stored value is read again on each resume, so the switch shows the current setting
        // whenever the screen comes back to the front.
        updateMarkdownStatus();
        updateSyncButtonState();
    }

    /**
     * The sync text and its shadow view are hidden on every resume, whatever their state in the
     * layout.
     */
    private void updateSyncButtonState() {
        mSyncNotes.setVisibility(View.GONE);
        findViewById(R.id.sync_notes_shadow).setVisibility(View.GONE);
    }

    private void showCloudSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.sync_notes_error)
                .setMessage(R.string.sync_notes_error_message)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.setting_title_txt, new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setClassName("com.mitara.cloudsync", "com.mitara.accounts.AccountsActivity");
                        intent.putExtra("mitara.intent.extra.ANIM_RESOURCE_ID", new int[] { 0, R.anim.slide_down_out });
                        intent.putExtra("smartisan_origin_app_tag", "register_login");
                        startActivity(intent);
                        overridePendingTransition(R.anim.pop_up_in, R.anim.fake_anim);
                    }

                });                                 //setPositiveButton
        builder.create().show();
    }

    private void initButtons() {

        final RelativeLayout titleBarLayout = (RelativeLayout) this
                .findViewById(R.id.relativelayout_title);
        titleBarLayout.setBackgroundResource(R.drawable.setting_titlebar_bg);

        final TextView titleBtn = (TextView) findViewById(R.id.app_title);
        titleBtn.setText(R.string.setting_title_rls_txt);

        mCancelBtn = (TextView) findViewById(R.id.back_cancel_button);
        mCancelBtn.setText(R.string.setting_back_title_txt);
        mCancelBtn.setBackgroundResource(R.drawable.setting_titlebar_back_arrow);
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mSwitchBtn = (SwitchEx) findViewById(R.id.markdown_switch_button);
        // Writes the setting whenever the checked state changes, including when
        // updateMarkdownStatus calls setChecked, which then stores the value it just read.
        mSwitchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                NotesUtil.setMarkdownStatus(isChecked);
            }
        });

        final ImageView settingBtn = (ImageView) findViewById(R.id.more_button);
        // The more and add buttons are part of the title bar layout but are hidden here, so only
        // the title and the back button stay visible.
        settingBtn.setVisibility(View.GONE);

        final ImageView addBtn = (ImageView) findViewById(R.id.add_button);
        addBtn.setVisibility(View.GONE);

        mSyncNotes = (TextView) findViewById(R.id.sync_notes);
    }

    private void updateMarkdownStatus() {
        // mSwitchBtn is assigned in initButtons during onCreate; the null check keeps this method
        // from failing if it is ever called before that.
        if (mSwitchBtn != null) {
            mSwitchBtn.setChecked(NotesUtil.isMarkdownEnabled());
        }
    }

    @Override
    public void onBackPressed() {
        // The transition is set after super so that it replaces the default back animation.
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }
}
