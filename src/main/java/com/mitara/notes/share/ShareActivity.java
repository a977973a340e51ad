package com.mitara.notes.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitara.notes.Convert2PicturePreviewActivity;
import com.mitara.notes.R;
import com.mitara.notes.utils.Constants;
import com.mitara.notes.utils.NotesUtil;
import com.mitara.notes.widget.ChooserDialog;

/**
 * The compose screen for Weibo or Twitter: the text, and the picture when one is given. Send logs
 * in first when needed, hands the share to the helper and closes with RESULT_OK. A long post
 * (is_long_weibo, or text alone over 140 for Weibo) can't go out as text, so it is sent on to the
 * picture preview instead.
 */
public class ShareActivity extends ShareCenterActivity implements View.OnClickListener {

    private ShareSNSCenter.SHARE_TYPE mShareType;
    private long mNotesId;
    private EditText mEditText;
    private Bitmap mPicture;
    private String mPicturePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mNotesId = intent.getLongExtra("notesid", -1);
        mShareType = intent.getIntExtra(ChooserDialog.EXTRA_SHARE_TYPE, Constants.SHARE_TYPE_WEIBO_INT)
                == Constants.SHARE_TYPE_TWITTER_INT ? ShareSNSCenter.SHARE_TYPE.TWITTER
                : ShareSNSCenter.SHARE_TYPE.WEIBO;
        String content = intent.getStringExtra("normal_weibo_content");
        if (content == null) {
            content = intent.getStringExtra(Intent.EXTRA_TEXT);
        }

        // Text alone over the limit, as the chooser's Weibo entry gives it, is a long post too.
        if (intent.getBooleanExtra("is_long_weibo", false) || (mShareType == ShareSNSCenter.SHARE_TYPE.WEIBO
                && !intent.hasExtra(Intent.EXTRA_STREAM)
                && NotesUtil.getStringLength(content) > Constants.WeiboTwitterLimit)) {
            Intent preview = new Intent(this, Convert2PicturePreviewActivity.class);
            preview.putExtra("content", content);
            preview.putExtra("notesid", mNotesId);
            preview.putExtra("isWeibo", true);
            preview.putExtra("markdown_tag", false);
            NotesUtil.startActivityWithAnimExtra(this, preview);
            finish();
            return;
        }

        setContentView(R.layout.share_activity_layout);
        ((TextView) findViewById(R.id.share_title)).setText(
                mShareType == ShareSNSCenter.SHARE_TYPE.TWITTER ? R.string.share_note_twitter
                        : R.string.share_note_weibo);
        mEditText = (EditText) findViewById(R.id.share_edit_text);
        mEditText.setText(content);

        Uri picture = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (picture != null) {
            mPicturePath = picture.getPath();
            mPicture = BitmapFactory.decodeFile(mPicturePath);
            ImageView imageView = (ImageView) findViewById(R.id.share_picture);
            imageView.setImageBitmap(mPicture);
            imageView.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.share_cancel).setOnClickListener(this);
        findViewById(R.id.share_send).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.share_cancel) {
            finish();
        } else if (v.getId() == R.id.share_send) {
            final ShareSNSCenter.ShareContent shareContent = new ShareSNSCenter.ShareContent(mNotesId,
                    mEditText.getText().toString());
            if (mPicture != null) {
                shareContent.addPicture(mPicture, mPicturePath);
            }
            if (isLogin(mShareType)) {
                sendAndClose(shareContent);
            } else {
                doLogin(mShareType, new ShareSNSCenter.LoginCallback() {
                    @Override
                    public void onLoginFinished(boolean isSuccess) {
                        if (isSuccess) {
                            sendAndClose(shareContent);
                        }
                    }
                });
            }
        }
    }

    /**
     * The share goes on after the screen closes; its outcome is shown by toasts.
     */
    private void sendAndClose(ShareSNSCenter.ShareContent shareContent) {
        share(mShareType, shareContent);
        setResult(RESULT_OK);
        finish();
    }
}
