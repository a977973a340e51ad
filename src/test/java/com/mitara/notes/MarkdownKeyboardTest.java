/*
 * Drives the markdown keyboard of the note editor under Robolectric. Setup turns markdown on,
 * launches the notes screen and ticks the note's markdown box. Each test then loads text and a
 * caret or selection into the detail editor, acts, and compares the whole text afterwards. `press`
 * goes through the toolbar buttons and `type` makes a single Enter or Delete edit at the end of
 * the text.
 */
package com.mitara.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.mitara.notes.utils.NotesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MarkdownKeyboardTest {
    private NotesActivity mActivity;
    private EditText mEdit;

    @Before
    public void openWithMarkdown() {
        // Called before the launch, so the setting is already in place when the activity is
        // created.
        NotesUtil.setMarkdownStatus(true);
        mActivity = NotesActivityTest.launch().get();
        mEdit = mActivity.findViewById(R.id.note_detail);
        ((CheckBox) mActivity.findViewById(R.id.markdown_check)).setChecked(true);
    }

    /**
     * Replaces the text, selects [start, end) and clicks the button, so the button acts on that
     * range. For example, press(mdBold, "abc", 1, 2) wraps only "b".
     */
    private String press(int button, String text, int start, int end) {
        mEdit.setText(text);
        mEdit.setSelection(start, end);
        mActivity.findViewById(button).performClick();
        return mEdit.getText().toString();
    }

    /**
     * Moves the caret to the end and edits the Editable directly. An empty key removes the last
     * character, as Delete would; any other key is inserted there, as "\n" is for Enter.
     */
    private String type(String text, String key) {
        mEdit.setText(text);
        mEdit.setSelection(text.length());
        if (key.isEmpty()) {
            // For "x\n> " this removes the trailing space, and the expected "x\n" shows that the
            // rest of the marker goes as well.
            mEdit.getText().delete(text.length() - 1, text.length());
        } else {
            mEdit.getText().insert(text.length(), key);
        }
        return mEdit.getText().toString();
    }

    @Test
    public void buttonsEditTheParagraphOrSelection() {
        NotesActivity plain = NotesActivityTest.openWith("Todo");
        // A tap, as a finger gives it: only a clickable button takes it.
        View title = plain.findViewById(R.id.mdTitle);
        title.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        title.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Todo", ((EditText) plain.findViewById(R.id.note_detail)).getText().toString());

        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.markdown_keyboard).getVisibility());
        // The caret at 3 lies in the second paragraph of "x\nab", so only "ab" gets the heading
        // marker.
        assertEquals("x\n# ab", press(R.id.mdTitle, "x\nab", 3, 3));
        // Each press deepens the heading, "# " becoming "## ", and "### " comes back to "# ".
        assertEquals("## ab", press(R.id.mdTitle, "# ab", 1, 1));
        assertEquals("# ab", press(R.id.mdTitle, "### ab", 1, 1));
        assertEquals("> ab", press(R.id.mdQuite, "ab", 2, 2));
        // ">ab" has no space after the marker and is left alone; an existing "> " is not removed
        // either.
        assertEquals(">ab", press(R.id.mdQuite, ">ab", 3, 3));
        assertEquals("> ab", press(R.id.mdQuite, "> ab", 0, 0));
        // The selection 0..5 spans two paragraphs, and each paragraph is bolded on its own.
        assertEquals("**ab**\n**cd**", press(R.id.mdBold, "ab\ncd", 0, 5));
        assertEquals("a**b**c", press(R.id.mdBold, "abc", 1, 2));
        assertEquals("x\n[ab]", press(R.id.mdCenter, "x\nab", 3, 3));
        assertEquals("- ab", press(R.id.mdList, "ab", 0, 0));
    }

    @Test
    public void enterContinuesOrEndsListsOnlyWhenChecked() {
        // Enter after an item repeats its marker; Enter on a marker-only item drops the marker and
        // ends the list. A numbered item counts on, 3 to 4.
        assertEquals("- a\n- ", type("- a", "\n"));
        assertEquals("x\n", type("x\n- ", "\n"));
        assertEquals("", type("> ", "\n"));
        assertEquals("> q\n> ", type("> q", "\n"));
        assertEquals("3. x\n4. ", type("3. x", "\n"));
        assertEquals("a\n", type("a\n2. ", "\n"));

        ((CheckBox) mActivity.findViewById(R.id.markdown_check)).setChecked(false);
        // With the box unticked, Enter only inserts a newline, and the bold button stops being
        // clickable and turns to the disabled colour.
        assertEquals("- a\n", type("- a", "\n"));
        Button bold = mActivity.findViewById(R.id.mdBold);
        assertFalse(bold.isClickable());
        assertEquals(mActivity.getColor(R.color.markdown_keyboard_btn_disable_color), bold.getCurrentTextColor());
    }

    @Test
    public void deleteOnAMarkerOnlyParagraphRemovesTheMarker() {
        assertEquals("x\n", type("x\n> ", ""));
        assertEquals("a\n", type("a\n2. ", ""));
    }
}
