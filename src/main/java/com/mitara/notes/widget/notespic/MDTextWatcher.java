package com.mitara.notes.widget.notespic;

import android.text.TextWatcher;

// TODO part C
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
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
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

    public void remberAutoEditPos(int pos) {
        mAutoEditPos = pos;
    }

    public int getAutoEditPos() {
        return mAutoEditPos;
    }

    public void remberAutoDeleteLen(int len) {
        mAutoDeleteLen = len;
    }

    public int getAutoDeleteLen() {
        return mAutoDeleteLen;
    }
}
