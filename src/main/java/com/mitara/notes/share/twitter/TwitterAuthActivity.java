package com.mitara.notes.share.twitter;

import android.app.Activity;

// TODO part E
public class TwitterAuthActivity extends Activity {
}
