/*
 * Checks the "Send as picture" preview for a plain note and for a markdown note. A plain note is
 * shown as a TextView with trailing spaces and blank lines trimmed, and saving writes a PNG the
 * size of the preview box. A markdown note is shown as a MarkdownView laid out at the box's inner
 * width.
 */
package com.mitara.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mitara.notes.data.SaveBitmapService;
import com.mitara.notes.markdown.view.MarkdownView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PicturePreviewTest {

    /**
     * Checks the started intent's target before building it, so a wrong menu item fails here
     * rather than during setup.
     */
    static Convert2PicturePreviewActivity openPreview(NotesActivity notes) {
        NotesActivityTest.click(NotesActivityTest.openShareMenu(notes), "Send as picture");
        Intent intent = shadowOf(notes).getNextStartedActivity();
        assertEquals(Convert2PicturePreviewActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(Convert2PicturePreviewActivity.class, intent).setup().get();
    }

    @Test
    public void pictureItemShowsPlainAndMarkdownNotesAndSavesPng() throws Exception {
        Convert2PicturePreviewActivity preview = openPreview(NotesActivityTest.openWith("Milk\nEggs \n\n"));
        ViewGroup root = preview.findViewById(R.id.convert_picture_preview);
        // "Milk\nEggs \n\n" is shown as "Milk\nEggs": the trailing space and the empty lines are
        // gone.
        assertEquals("Milk\nEggs", ((TextView) root.getChildAt(0)).getText().toString());

        // Saving runs off the main thread; the flag is set at once and cleared when it ends.
        preview.findViewById(R.id.button_save_pic).performClick();
        assertTrue(SaveBitmapService.isSavingImages());
        // Polls for up to 500 × 10 ms (5 s), idling the main looper each time so the finish posted
        // by the save can run.
        for (int i = 0; i < 500 && !preview.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(SaveBitmapService.isSavingImages());
        // The saved file's path is the part of the toast after its fixed prefix.
        String path = ShadowToast.getTextOfLatestToast().toString().substring("Picture saved: ".length());
        Bitmap png = BitmapFactory.decodeFile(path);
        assertEquals(root.getWidth(), png.getWidth());
        assertEquals(root.getHeight(), png.getHeight());

        NotesActivity notes = NotesActivityTest.openWith("# Title\nbody");
        ((CheckBox) notes.findViewById(R.id.markdown_check)).setChecked(true);
        Convert2PicturePreviewActivity markdown = openPreview(notes);
        ViewGroup box = markdown.findViewById(R.id.convert_picture_preview);
        MarkdownView view = (MarkdownView) box.getChildAt(0);
        // Laid out at the box's inner width, the two lines take two rows, not one a letter.
        assertEquals(box.getWidth() - box.getPaddingLeft() - box.getPaddingRight(), view.getMeasuredWidth());
        assertTrue(view.getMeasuredHeight() < 3 * view.getLineHeight());
    }
}
