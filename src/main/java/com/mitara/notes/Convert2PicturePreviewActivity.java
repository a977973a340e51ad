package com.mitara.notes;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mitara.notes.share.ShareCenterActivity;

// TODO part D
public class Convert2PicturePreviewActivity extends ShareCenterActivity implements View.OnClickListener {
    protected long mNotesId;
    protected String mShareText;
    protected boolean mIsMarkDown;
    protected boolean mIsSendWeiBo;
    protected String mShareWeioText;
    protected Handler mHandler = new Handler();

    protected enum SaveImageAction {
        SAVE, SENDTOWEIBO
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(loadContentViewResId());
        initIntentData();
        initWidget();
    }

    protected int loadContentViewResId() {
        return 0;
    }

    protected void initIntentData() {
    }

    protected void initWidget() {
    }

    protected ViewGroup getRootView() {
        return null;
    }

    protected void addViewToRootLayout(LayoutInflater layoutInflater, String content, int titleFlag) {
    }

    protected String removeTextEnter(String text) {
        return text;
    }

    protected void createImageAndShare(SaveImageAction action, View view) {
    }

    @Override
    public void onClick(View v) {
    }
}
