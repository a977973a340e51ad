/*
 * Shows the note text passed in the Intent in a preview panel, with trailing newlines and spaces
 * cut: as a MarkdownView when the markdown flag is set, as a plain TextView otherwise. onCreate's
 * order matters. The layout must be set before initWidget looks up its buttons, and initIntentData
 * must fill mShareText before addViewToRootLayout reads it. Clicks go through onClick to
 * createImageAndShare, which draws the panel at its current size and hands the bitmap to
 * SaveBitmapService. The save result then comes back on that service's listener. Subclasses may
 * replace the layout and the panel through loadContentViewResId and getRootView.
 */
package com.mitara.notes;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitara.notes.data.SaveBitmapService;
import com.mitara.notes.markdown.view.MarkdownView;
import com.mitara.notes.share.ShareActivity;
import com.mitara.notes.share.ShareCenterActivity;
import com.mitara.notes.utils.Constants;
import com.mitara.notes.utils.NStringUtils;
import com.mitara.notes.utils.NotesUtil;

import java.io.File;

/**
 * Shows a note as it will look as a picture. Save draws the preview into a PNG file; the Weibo
 * button saves it the same way and hands it to ShareActivity, whose RESULT_OK closes the preview.
 */
public class Convert2PicturePreviewActivity extends ShareCenterActivity implements View.OnClickListener {
    /**
     * Passed to startActivityForResult when opening ShareActivity, and matched again in
     * onActivityResult.
     */
    protected static final int REQUEST_CODE_SHARE_PICTURE = 12288;
    /**
     * The only message code handleMessage acts on.
     */
    protected static final int MSG_NO_NETWORK = 3000;

    protected long mNotesId;
    protected String mShareText;
    protected boolean mIsMarkDown;
    protected boolean mIsSendWeiBo;
    protected String mShareWeiboText;

    private LinearLayout mPreviewLayout;

    /**
     * Built while the activity is constructed, so it uses that thread's looper and its toasts run
     * on the main thread. Codes other than MSG_NO_NETWORK are ignored.
     */
    protected Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_NO_NETWORK) {
                Toast.makeText(getApplicationContext(), R.string.toast_net_error, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    };

    /**
     * SAVE keeps the picture; SENDTOWEIBO saves it as a share cache and sends it.
     */
    protected enum SaveImageAction {
        SAVE, SENDTOWEIBO
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(loadContentViewResId());
        initIntentData();
        initWidget();
        // The title flag is computed from the untrimmed text; only the shown content is trimmed.
        addViewToRootLayout(getLayoutInflater(), removeTextEnter(mShareText),
                NStringUtils.checkTitleTypeFlag(mShareText));
    }

    protected int loadContentViewResId() {
        return R.layout.convert_to_picture_preview_activity_layout;
    }

    protected void initIntentData() {
        Intent intent = getIntent();
        mShareText = intent.getStringExtra("content");
        // -1 when the caller gave no id; the value is forwarded unchanged to ShareActivity.
        mNotesId = intent.getLongExtra("notesid", -1);
        mIsMarkDown = intent.getBooleanExtra("markdown_tag", false);
        mIsSendWeiBo = intent.getBooleanExtra("isWeibo", false);
    }

    protected void initWidget() {
        findViewById(R.id.button_cancel).setOnClickListener(this);
        findViewById(R.id.button_save_pic).setOnClickListener(this);
        findViewById(R.id.button_save_and_send_long_weibo).setOnClickListener(this);
        // Opened to send a long post, the preview only offers Weibo.
        if (mIsSendWeiBo) {
            findViewById(R.id.button_save_pic).setVisibility(View.GONE);
        }

        mPreviewLayout = (LinearLayout) findViewById(R.id.convert_picture_preview);
        // When the footer is not normal, the panel uses the background without a signature, and
        // that background is what gets drawn into the picture.
        if (!NotesUtil.isFooterNormal(this)) {
            mPreviewLayout.setBackgroundResource(R.drawable.weibo_background_nosignature);
        }
    }

    protected ViewGroup getRootView() {
        return mPreviewLayout;
    }

    protected void addViewToRootLayout(LayoutInflater layoutInflater, String content, int titleFlag) {
        if (mIsMarkDown) {
            // Inflated without a parent, so the item root's own layout params are dropped and
            // addView gives it the panel's defaults.
            MarkdownView markdownView = (MarkdownView) layoutInflater.inflate(
                    R.layout.markdown_view_item, null, false);
            markdownView.setMarkdownTitleTag(titleFlag);
            markdownView.setText(content);
            getRootView().addView(markdownView);
        } else {
            TextView textView = (TextView) layoutInflater.inflate(
                    R.layout.convert_to_picture_preview_weibo_text_item, null, false);
            textView.setText(content);
            getRootView().addView(textView);
        }
    }

    /**
     * Strips trailing '\n' and ' ', keeping at least one character.
     */
    protected String removeTextEnter(String text) {
        // The length check keeps the last character. "a\n \n" becomes "a", "\n\n" becomes "\n",
        // and an empty string is returned as is.
        while (text.length() > 1
                && (text.charAt(text.length() - 1) == '\n' || text.charAt(text.length() - 1) == ' ')) {
            text = text.substring(0, text.length() - 1);
        }
        return text;
    }

    /**
     * Draws view into a bitmap and saves it as a PNG under the notes folder of external storage.
     */
    protected void createImageAndShare(final SaveImageAction action, View view) {
        // The view must already be laid out. A zero width or height makes createBitmap throw, so
        // this only works once the preview is on screen.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // A SENDTOWEIBO file starts with the share cache prefix and a SAVE file with "Notes_".
        // Both continue with the current milliseconds and the PNG suffix.
        String name = (action == SaveImageAction.SENDTOWEIBO ? Constants.SHARE_IMAGE_CACHE : "Notes_")
                + System.currentTimeMillis() + Constants.IMAGE.PNG.value;
        String path = Environment.getExternalStorageDirectory().getPath() + "/"
                + Constants.NOTES_CACHE_FOLDER + "/" + name;
        SaveBitmapService.saveBitmap(bitmap, path, new SaveBitmapService.OnBitmapSavedListener() {
            @Override
            public void onBitmapSaved(String savedPath) {
                // A null path means the PNG could not be written. The preview stays open so the
                // user can try again.
                if (savedPath == null) {
                    Toast.makeText(getApplicationContext(), R.string.picture_save_failed_toast,
                            Toast.LENGTH_SHORT).show();
                } else if (action == SaveImageAction.SENDTOWEIBO) {
                    Intent intent = new Intent(Convert2PicturePreviewActivity.this, ShareActivity.class);
                    intent.putExtra("notesid", mNotesId);
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(savedPath)));
                    intent.putExtra(Intent.EXTRA_TEXT, mShareWeiboText);
                    // The result arrives in onActivityResult; only RESULT_OK closes the preview.
                    startActivityForResult(intent, REQUEST_CODE_SHARE_PICTURE);
                } else {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.picture_saved_toast, savedPath), Toast.LENGTH_SHORT).show();
                    // A saved picture ends the preview once the toast has shown the path.
                    finish();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_cancel) {
            finish();
        } else if (id == R.id.button_save_pic) {
            createImageAndShare(SaveImageAction.SAVE, getRootView());
        } else if (id == R.id.button_save_and_send_long_weibo) {
            // The network is checked before the picture is drawn, so nothing is written while
            // offline.
            if (NotesUtil.isOpenNetwork(getApplicationContext())) {
                createImageAndShare(SaveImageAction.SENDTOWEIBO, getRootView());
            } else {
                mHandler.sendEmptyMessage(MSG_NO_NETWORK);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request or result, such as a cancelled share, leaves the preview open.
        if (requestCode == REQUEST_CODE_SHARE_PICTURE && resultCode == RESULT_OK) {
            finish();
        }
    }
}
