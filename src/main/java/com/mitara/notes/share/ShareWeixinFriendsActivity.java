package com.mitara.notes.share;

import android.app.Activity;

/**
 * Only a chooser entry: the web-page preview intercepts a click on it and shares to WeChat.
 */
public class ShareWeixinFriendsActivity extends Activity {
}
