/*
 * Editor view used for the note detail in the picture package; it only passes its context and
 * attributes to EditText.
 */
package com.mitara.notes.widget.notespic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class DetailNoteEditText extends EditText {
    public DetailNoteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
