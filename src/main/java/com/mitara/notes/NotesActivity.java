package com.mitara.notes;

import android.os.Bundle;

import com.mitara.notes.share.ShareCenterActivity;

/**
 * The launcher: hosts the note editor with its share menu.
 */
public class NotesActivity extends ShareCenterActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new NotesFragment()).commit();
        }
    }
}
