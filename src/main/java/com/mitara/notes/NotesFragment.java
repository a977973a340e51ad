/*
 * Keeps one note in the editor. On creation it loads the row with the highest _id from
 * NotesProvider, or starts empty when the table has no rows. mNoteId records which row the text
 * belongs to and stays -1 until the text is first stored. saveNote runs on pause, before the add
 * button clears the editor and before the share dialog is built, so the stored row matches what is
 * shared. The check box, the markdown keyboard and the row's markdown column are kept in step
 * through showNote and the listeners.
 */
package com.mitara.notes;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.mitara.notes.data.NotesData;
import com.mitara.notes.data.NotesProvider;
import com.mitara.notes.utils.NStringUtils;
import com.mitara.notes.utils.NotesUtil;
import com.mitara.notes.widget.notespic.DetailNoteEditText;
import com.mitara.notes.widget.notespic.MarkdownKeyBoardView;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Edits one note, the newest one or a new empty one, saves it to NotesProvider when left, and
 * offers it to the share menu.
 */
public class NotesFragment extends ShareCenterFragment<NotesData> {

    private DetailNoteEditText mDetailEdit;
    private CheckBox mMarkdownCheck;
    private MarkdownKeyBoardView mKeyBoardView;
    /**
     * -1 means the text has no row yet; saveNote then inserts a row instead of updating one.
     */
    private long mNoteId = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.notes_fragment, container, false);
        mDetailEdit = (DetailNoteEditText) root.findViewById(R.id.note_detail);
        mMarkdownCheck = (CheckBox) root.findViewById(R.id.markdown_check);
        mKeyBoardView = (MarkdownKeyBoardView) root.findViewById(R.id.markdown_keyboard);
        mKeyBoardView.bindEditTextView(mDetailEdit);
        mKeyBoardView.bindCheckBox(mMarkdownCheck);
        mMarkdownCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mKeyBoardView.updateButtonsStatus(isChecked);
            }
        });
        // The keyboard makes its buttons clickable again as it is attached; the box's state is
        // applied after that.
        mKeyBoardView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                mKeyBoardView.updateButtonsStatus(mMarkdownCheck.isChecked());
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });

        root.findViewById(R.id.back_cancel_button).setVisibility(View.GONE);
        root.findViewById(R.id.more_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), NotesSettingActivity.class));
            }
        });
        root.findViewById(R.id.add_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This must come first: showNote(-1) forgets the current id, so unsaved edits to
                // this note would be lost.
                saveNote();
                showNote(-1, "", false);
            }
        });
        root.findViewById(R.id.share_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveNote();
                // The image sources are parsed from the text just saved, so the dialog and the
                // stored row agree.
                buildActionDialog(NotesUtil.parseImgSrcs(getDetail()), mMarkdownCheck.isChecked()).show();
            }
        });

        loadNewestNote();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so a setting changed while the fragment was paused shows on
        // return.
        mKeyBoardView.setVisibility(NotesUtil.isMarkdownEnabled() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen stores the text; an empty text that was never stored stays unsaved.
        saveNote();
    }

    private void loadNewestNote() {
        Cursor cursor = getActivity().getContentResolver().query(NotesProvider.CONTENT_URI_NOTES,
                new String[] { "_id", "detail", "markdown" }, null, null, "_id DESC");
        try {
            if (cursor != null && cursor.moveToFirst()) {
                // Only a markdown value of exactly 1 counts as markdown.
                showNote(cursor.getLong(0), cursor.getString(1), cursor.getInt(2) == 1);
            } else {
                showNote(-1, "", false);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void showNote(long id, String detail, boolean isMarkdown) {
        mNoteId = id;
        mDetailEdit.setText(detail);
        mMarkdownCheck.setChecked(isMarkdown);
        // Called directly because setChecked notifies the listener only when the state changes.
        // Reloading a note with the same flag would otherwise leave the buttons unchanged.
        mKeyBoardView.updateButtonsStatus(isMarkdown);
    }

    private String getDetail() {
        return mDetailEdit.getText().toString();
    }

    /**
     * A new note is stored once it holds text; a stored one is updated.
     */
    private void saveNote() {
        String detail = getDetail();
        // An empty new note is skipped. A stored note that has been emptied is still updated, so
        // its row keeps the empty text.
        if (mNoteId < 0 && detail.isEmpty()) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("title", getTitle(detail));
        values.put("detail", detail);
        values.put("markdown", mMarkdownCheck.isChecked() ? 1 : 0);
        values.put("notes_content_md5", md5(detail));
        if (mNoteId < 0) {
            // The provider returns CONTENT_URI_NOTES with the new id appended; later saves update
            // that row.
            mNoteId = ContentUris.parseId(getActivity().getContentResolver().insert(
                    NotesProvider.CONTENT_URI_NOTES, values));
        } else {
            getActivity().getContentResolver().update(NotesProvider.CONTENT_URI_NOTES, values,
                    "_id = ?", new String[] { String.valueOf(mNoteId) });
        }
    }

    private static String getTitle(String detail) {
        // The title is the first line before any tag is removed: "# Plan\nbuy milk" gives "# Plan"
        // to removeMarkdownTag, and "" stays "".
        int end = detail.indexOf('\n');
        return NStringUtils.removeMarkdownTag(end < 0 ? detail : detail.substring(0, end));
    }

    private static String md5(String text) {
        try {
            // String.getBytes uses the platform's default charset. "%032x" pads with zeros because
            // BigInteger drops leading zero digits: a digest starting 0x0f still gives 32 hex
            // characters starting "0f".
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes());
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public NotesData getNoteData() {
        NotesData data = new NotesData();
        String detail = getDetail();
        data.mId = mNoteId;
        data.mTitle = getTitle(detail);
        data.mDetail = detail;
        data.mContainsImg = !NotesUtil.parseImgSrcs(detail).isEmpty();
        // The -1 limit keeps trailing empty parts: "a\nb\n" counts 3 lines and "" counts 1.
        data.mLineCount = detail.split("\n", -1).length;
        return data;
    }

    @Override
    public String getShareContent() {
        return getDetail();
    }
}
