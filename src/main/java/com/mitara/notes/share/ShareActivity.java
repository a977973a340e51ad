package com.mitara.notes.share;

// TODO part D
public class ShareActivity extends ShareCenterActivity {
}
