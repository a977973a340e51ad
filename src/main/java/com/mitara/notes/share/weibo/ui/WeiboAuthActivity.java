package com.mitara.notes.share.weibo.ui;

import android.app.Activity;

// TODO part D
public class WeiboAuthActivity extends Activity {
}
