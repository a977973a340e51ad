/*
 * Opens the settings screen twice to show that the markdown switch is kept between instances. The
 * first instance checks that the header shows only the back button and the title "Settings", turns
 * the switch on and leaves through that button. The second reads the switch back as on and leaves
 * through the system back key.
 */
package com.mitara.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.mitara.notes.utils.NotesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import mitara.widget.SwitchEx;

@RunWith(RobolectricTestRunner.class)
public class NotesSettingActivityTest {

    @Test
    public void switchIsStoredAndShownAgainAndBackFinishes() {
        ActivityController<NotesSettingActivity> controller = Robolectric.buildActivity(NotesSettingActivity.class).setup();
        NotesSettingActivity activity = controller.get();
        assertEquals("Settings", ((TextView) activity.findViewById(R.id.app_title)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.back_cancel_button).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.more_button).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.add_button).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.sync_notes).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.sync_notes_shadow).getVisibility());

        SwitchEx markdownSwitch = activity.findViewById(R.id.markdown_switch_button);
        // The switch starts off, and a click alone stores the new value through NotesUtil.
        assertFalse(markdownSwitch.isChecked());
        markdownSwitch.performClick();
        assertTrue(NotesUtil.isMarkdownEnabled());

        activity.findViewById(R.id.back_cancel_button).performClick();
        // Both the header's back button and onBackPressed finish the screen.
        assertTrue(activity.isFinishing());

        NotesSettingActivity again = Robolectric.buildActivity(NotesSettingActivity.class).setup().get();
        assertTrue(((SwitchEx) again.findViewById(R.id.markdown_switch_button)).isChecked());
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }
}
