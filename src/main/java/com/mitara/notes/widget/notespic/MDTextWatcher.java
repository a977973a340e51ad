package com.mitara.notes.widget.notespic;

import android.text.TextWatcher;

/**
 * Turns each edit into one key press: beforeKeyPressed with the edit's start, then Enter (one
 * '\n' inserted; autoEditPos is the position after it), Delete (one character removed) or any
 * other key. The lock and the remembered position and length serve afterTextChanged, so that an
 * edit made there is not handled again.
 */
public abstract class MDTextWatcher implements TextWatcher {
    private boolean mLocked;
    private int mAutoEditPos;
    private int mAutoDeleteLen;

    public abstract void beforeKeyPressed(int start);

    public abstract void onEnterKeyPressed(int autoEditPos);

    public abstract void onDeleteKeyPressed();

    public abstract void onOtherKeyPressed();

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        beforeKeyPressed(start);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (before == 0 && count == 1 && s.charAt(start) == '\n') {
            onEnterKeyPressed(start + 1);
        } else if (before == 1 && count == 0) {
            onDeleteKeyPressed();
        } else {
            onOtherKeyPressed();
        }
    }

    public void lockWatcher() {
        mLocked = true;
    }

    public void unlockWatcher() {
        mLocked = false;
    }

    public boolean isLocked() {
        return mLocked;
    }

    public void rememberAutoEditPos(int pos) {
        mAutoEditPos = pos;
    }

    public int getAutoEditPos() {
        return mAutoEditPos;
    }

    public void rememberAutoDeleteLen(int len) {
        mAutoDeleteLen = len;
    }

    public int getAutoDeleteLen() {
        return mAutoDeleteLen;
    }
}
