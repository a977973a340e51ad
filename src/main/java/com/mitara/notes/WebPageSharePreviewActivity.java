/*
 * Shows a note as a web-page share preview and sends the note's shared link to whichever target
 * the user picks. A tap on the share button asks the presenter to share the note by id. The
 * presenter answers through the view callbacks: it shows or hides a progress dialog, and it opens
 * a chooser with the share intent. The chooser's item handler sends the URL to the clipboard, a
 * WeChat scene, Weibo (as a rendered image) or a generic app. A ticket broadcast, which is
 * requested after a successful request-code-1 result, taps the share button again so the share is
 * retried.
 */
package com.mitara.notes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SmartisanProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.mitara.notes.data.NotesProvider;
import com.mitara.notes.data.ResolveInfoComparator;
import com.mitara.notes.markdown.view.MarkdownView;
import com.mitara.notes.share.CustomShareItemBuilder;
import com.mitara.notes.share.ShareSNSCenter;
import com.mitara.notes.share.webpage.ISmartisanAccountManager;
import com.mitara.notes.share.webpage.NotesAccountManager;
import com.mitara.notes.share.weixin.WXShareWebPageContent;
import com.mitara.notes.share.weixin.WXWebpageShareHelper;
import com.mitara.notes.utils.Constants;
import com.mitara.notes.utils.NotesDebug;
import com.mitara.notes.utils.NotesUtil;
import com.mitara.notes.widget.ChooserDialog;

/**
 * Builds two preview containers from the same content: one for the page preview and one that is
 * rendered into the Weibo image.
 */
public class WebPageSharePreviewActivity extends Convert2PicturePreviewActivity implements
    IWebPageView {
    protected static final String TAG = "WebPageSharePreviewActivity";

    public Button mShareButton;

    private WebPageSharePresenter mWebPageSharePresenter;

    private SmartisanProgressDialog mProgressDialog;

    /**
     * Is reset to false each time the chooser opens and set to true on an item tap; the chooser's
     * dismiss listener reads it to tell a pick from a plain dismissal.
     */
    private boolean mIsUserClickShare = false;

    private LinearLayout mWebPagePreview;

    /**
     * Receives content only when canCreateImg() is true, so it stays empty for notes that are too
     * long.
     */
    private LinearLayout mWeiboPreview;

    /**
     * Defaults to 0 when the extra is missing, which makes canCreateImg() true whenever the
     * configured maximum is positive.
     */
    private int mLineCount = 0;

    private String mShareTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only senders holding the given permission can deliver the ticket broadcast; the receiver
        // is unregistered in onDestroy, so the two calls must stay paired.
        registerReceiver(mBroadcastReceiver, new IntentFilter("com.mitara.notes.RECEVIVE_TICKET"),
                "com.mitara.notes.permission.RECEVIVE_TICKET", null);
        // The account manager comes from an overridable factory, so a subclass can supply its own.
        mWebPageSharePresenter = new WebPageSharePresenterImpl(getApplicationContext(), this,
                onCreateSmartisanAccountManager());
    }

    @Override
    protected int loadContentViewResId() {
        return R.layout.webpage_share_preview_activity_layout;
    }

    @Override
    protected void initIntentData() {
        super.initIntentData();
        mLineCount = getIntent().getIntExtra("webpage_notes_line_count", 0);
        mShareTitle = getIntent().getStringExtra("webpage_title");
    }

    @Override
    protected void initWidget() {
        // Reuses the parent layout's long-Weibo button as the URL share button and replaces its
        // label.
        mShareButton = (Button) findViewById(R.id.button_save_and_send_long_weibo);
        mShareButton.setText(R.string.webpage_create_url_share);
        mShareButton.setOnClickListener(this);

        findViewById(R.id.button_save_pic).setVisibility(View.GONE);

        Button cancelButton = (Button) findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(this);

        mWebPagePreview = (LinearLayout) findViewById(R.id.webPagePreView);
        mWeiboPreview = (LinearLayout) findViewById(R.id.web_page_weibo_preview);

        // Both containers take the no-signature background so the page preview and the Weibo image
        // match.
        if (!NotesUtil.isFooterNormal(this)) {
            mWebPagePreview.setBackgroundResource(R.drawable.weibo_background_nosignature);
            mWeiboPreview.setBackgroundResource(R.drawable.weibo_background_nosignature);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_save_and_send_long_weibo) {
            // Locks the button for 2000 ms so quick repeated taps do not start several share
            // requests.
            NotesUtil.lockUserTooFastAction(mShareButton, 2000);
            shareWebpage();
        } else if (id == R.id.button_cancel) {
            finish();
        }
    }

    protected void shareWebpage() {
        mWebPageSharePresenter.shareWebPage(mNotesId);
    }

    /**
     * Strictly less than the limit: with a configured maximum of 100, a 99-line note passes and a
     * 100-line note does not.
     */
    private boolean canCreateImg() {
        return mLineCount < getResources().getInteger(R.integer.config_longweibo_maxline);
    }

    /**
     * The friends scene uses the note text, formatted by NotesUtil, as the description, with a
     * logo bitmap from resources as the thumbnail.
     */
    private void shareUrl2WeichatFriends(ChooserDialog chooserDialog, Intent sIntent) {
        Bitmap thumb = BitmapFactory.decodeResource(getResources(),
                R.drawable.weichat_sharepage_logo);
        WXShareWebPageContent wx = new WXShareWebPageContent(
                sIntent.getStringExtra("webpage_url_only"), mShareTitle,
                NotesUtil.formatWeixinContent(mShareText), thumb);
        WXWebpageShareHelper webpageShareHelper = new WXWebpageShareHelper(getApplicationContext());
        webpageShareHelper.share(wx.buildSendMessageReq(SendMessageToWX.Req.WXSceneSession));
        chooserDialog.dismiss();
    }

    /**
     * The timeline scene passes the literal "desc" as its description and bumps this entry's
     * chooser priority after the dialog closes.
     */
    private void shareUrl2WeichatTimeLine(ChooserDialog chooserDialog, Intent sIntent,
            ResolveInfo rInfo) {
        Bitmap thumb = BitmapFactory.decodeResource(getResources(),
                R.drawable.weichat_sharepage_logo);
        WXShareWebPageContent wx = new WXShareWebPageContent(
                sIntent.getStringExtra("webpage_url_only"), mShareTitle, "desc", thumb);
        WXWebpageShareHelper webpageShareHelper = new WXWebpageShareHelper(getApplicationContext());
        webpageShareHelper.share(wx.buildSendMessageReq(SendMessageToWX.Req.WXSceneTimeline));
        chooserDialog.dismiss();
        ResolveInfoComparator.updateChosenPriority(this, rInfo);
    }

    /**
     * Needs a network connection, then needs a Weibo login. After a successful login it renders
     * mWeiboPreview; a failed login does nothing further.
     */
    private void shareUrl2Weibo() {
        if (NotesUtil.isOpenNetwork(getApplicationContext())) {
            if (!isLogin(ShareSNSCenter.SHARE_TYPE.WEIBO)) {
                doLogin(ShareSNSCenter.SHARE_TYPE.WEIBO, new ShareSNSCenter.LoginCallback() {
                    @Override
                    public void onLoginFinished(boolean isSuccess) {
                        if (isSuccess) {
                            createImageAndShare(SaveImageAction.SENDTOWEIBO, mWeiboPreview);
                        }
                    }
                });
            } else {
                createImageAndShare(SaveImageAction.SENDTOWEIBO, mWeiboPreview);
            }
        } else {
            // no network connection
            mHandler.sendEmptyMessage(MSG_NO_NETWORK);
        }
    }

    /**
     * Cancel only closes the dialog; confirming only shows the progress dialog.
     */
    private void showNotesContentHasChangedDialog(String md5) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.share_exceed_dialog_title_txt);
        builder.setMessage(getString(R.string.webpage_notes_has_change_dialog_message));
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showProgressDialog();
            }
        });
        builder.create().show();
    }

    /**
     * Matches by label resource plus this app's own package, so custom chooser entries are told
     * apart from other apps' entries.
     */
    private boolean isShareUrl2WeichatTimeLine(ResolveInfo info) {
        return info.activityInfo.labelRes == R.string.webpage_chooser_item_weixin_timeline &&
               (info.activityInfo.packageName.equals(getApplicationContext().getPackageName()));
    }

    /**
     * Matches any entry from the WeChat package. In the dispatch order it is tested after the
     * timeline check, which only matches this app's own entries.
     */
    private boolean isShareUrl2WeichatFriends(ResolveInfo info) {
        return info.activityInfo.packageName.equals("com.tencent.mm");
    }

    private boolean isCopy2Clipboard(ResolveInfo info) {
        return info.activityInfo.labelRes == R.string.webpage_chooser_item_copy &&
               (info.activityInfo.packageName.equals(getApplicationContext().getPackageName()));
    }

    private boolean isWeiboInfo(ResolveInfo info) {
        return info.activityInfo.labelRes == R.string.share_note_weibo &&
               (info.activityInfo.packageName.equals(getApplicationContext().getPackageName()));
    }

    /**
     * The URL is used both as the clip's label and as its only item, with a single null MIME type.
     */
    private void copyUrlToClipboard(Intent sIntent) {
        String url = sIntent.getStringExtra("webpage_url_only");
        ClipboardManager myClipBoard = (ClipboardManager) getApplicationContext()
                .getSystemService(CLIPBOARD_SERVICE);
        ClipData.Item item = new ClipData.Item(url);
        ClipData data = new ClipData(url, new String[] {
            null
        }, item);
        myClipBoard.setPrimaryClip(data);
        Toast.makeText(getApplicationContext(), R.string.toast_text_copied, Toast.LENGTH_SHORT)
                .show();
    }

    @Override
    public void showProgressDialog() {
        // The dialog is created once and reused; its listeners are set again on every show.
        if (mProgressDialog == null) {
            mProgressDialog = new SmartisanProgressDialog(this);
        }
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(true);
        // Fires on any dismissal, including the dismiss() in hideProgressDialog, so
        // cancelUploadWork runs whenever the dialog closes.
        mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mWebPageSharePresenter.cancelUploadWork();
            }
        });
        mProgressDialog.show();
    }

    @Override
    public void hideProgressDialog() {
        // The guard makes a hide with no dialog, or with a dialog already hidden, do nothing.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected ViewGroup getRootView() {
        return mWebPagePreview;
    }

    /**
     * Adds each content chunk to the page preview, and adds a second copy to the Weibo preview
     * only while the note is short enough. Markdown notes get a MarkdownView tagged with
     * titleFlag; other notes get a plain TextView.
     */
    @Override
    protected void addViewToRootLayout(LayoutInflater layoutInflater, String content, int titleFlag) {
        if (mIsMarkDown) {
            MarkdownView markdownView = (MarkdownView) layoutInflater.inflate(
                    R.layout.markdown_view_item, null, false);
            markdownView.setMarkdownTitleTag(titleFlag);
            markdownView.setText(content);
            mWebPagePreview.addView(markdownView);
            if (canCreateImg()) {
                MarkdownView weiboView = (MarkdownView) layoutInflater.inflate(
                        R.layout.markdown_view_item, null, false);
                weiboView.setMarkdownTitleTag(titleFlag);
                weiboView.setText(content);
                mWeiboPreview.addView(weiboView);
            }
        } else {
            TextView textView = (TextView) layoutInflater.inflate(
                    R.layout.convert_to_picture_preview_weibo_text_item, null, false);
            textView.setText(content);
            mWebPagePreview.addView(textView);
            if (canCreateImg()) {
                TextView weiboTextView = (TextView) layoutInflater.inflate(
                        R.layout.convert_to_picture_preview_weibo_text_item, null, false);
                weiboTextView.setText(content);
                mWeiboPreview.addView(weiboTextView);
            }
        }
    }

    /**
     * Strips trailing newlines and spaces but always keeps at least one character. For example,
     * "ab \n" becomes "ab", and "\n\n" becomes "\n".
     */
    @Override
    protected String removeTextEnter(String text) {
        while (text.length() > 1
                && (text.charAt(text.length() - 1) == '\n' || text.charAt(text.length() - 1) == ' ')) {
            text = text.substring(0, text.length() - 1);
        }
        return text;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful picture share closes the activity.
        if (REQUEST_CODE_SHARE_PICTURE == requestCode) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        } else {
            // A successful request-code-1 result asks for a ticket when an account exists; the
            // ticket broadcast then triggers the share again.
            if (resultCode == RESULT_OK && requestCode == 1) {
                NotesAccountManager manager = new NotesAccountManager();
                if (manager.getAccount() != null) {
                    manager.requestTicket();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * performClick runs onClick, so the retried share also goes through the 2000 ms button lock.
     */
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.mitara.notes.RECEVIVE_TICKET".equals(intent.getAction())) {
                mShareButton.performClick();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Forces the keyboard closed each time the activity returns to the foreground.
        NotesUtil.hideKeyBoardForce(mWebPagePreview);
    }

    /**
     * Builds the selection by formatting the id in, so id 42 gives "( _id = 42 )", and reads the
     * first row. If no row is found, the read throws; the exception is logged and null is
     * returned.
     */
    private String queryContentMD5(long _id) {
        String md5 = null;
        String[] md5_projection = new String[] {
                "_id", "notes_content_md5"
        };
        String selection = String.format("( %s = %s )", "_id", _id);
        Cursor cursor = null;
        try {
            cursor = getApplicationContext().getContentResolver().query(
                   NotesProvider.CONTENT_URI_NOTES, md5_projection, selection,
                   null, "_id DESC");
            if (cursor != null) {
                cursor.moveToFirst();
                md5 = cursor.getString(cursor
                        .getColumnIndex("notes_content_md5"));
            }
        } catch (Exception e) {
            NotesDebug.error(TAG + " QUERY_MD5_ERROR: ", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return md5;
    }

    /**
     * Public and overridable, and it is called from onCreate to build the presenter.
     */
    public ISmartisanAccountManager onCreateSmartisanAccountManager() {
        return new NotesAccountManager();
    }

    @Override
    public boolean isActivityRunning() {
        // Reports the activity as running until finish() has been called.
        return !isFinishing();
    }

    @Override
    public Activity getCurrentActivity() {
        return this;
    }

    /**
     * The chooser dismisses itself from the item handler, so this callback has no work.
     */
    @Override
    public void hideChooserDialog() {
        // do nothing
    }

    /**
     * Builds the chooser from the presenter's intent, leaving out blacklisted targets and adding
     * this app's custom items.
     */
    @Override
    public void showChooserDialog(Intent intent) {
        mIsUserClickShare = false;
        final ChooserDialog chooserDialog = new ChooserDialog(this, intent,
                Constants.SHARE_IMG_BLACK_LIST, new CustomShareItemBuilder(
                        getApplicationContext()).build(true));
        chooserDialog.setTitle(R.string.share_dialog_send_to_webpage);
        chooserDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // A dismissal without a pick tells the presenter to drop the prepared URL.
                if (!mIsUserClickShare) {
                    mWebPageSharePresenter.cancelUrl();
                }
            }
        });
        chooserDialog
                .setOnChooserItemClickListener(new ChooserDialog.OnChooserItemClickListener() {
                    @Override
                    public void onChooserItemClick(Intent sIntent, ResolveInfo rInfo) {
                        // Must be set before any dismiss() below, or the dismiss listener would
                        // cancel the URL.
                        mIsUserClickShare = true;
                        // The URL is published for every pick, before the target is decided.
                        mWebPageSharePresenter.publishUrl();
                        if (isCopy2Clipboard(rInfo)) {
                            copyUrlToClipboard(sIntent);
                            chooserDialog.dismiss();
                        } else if (isShareUrl2WeichatTimeLine(rInfo)) {
                            shareUrl2WeichatTimeLine(chooserDialog, sIntent, rInfo);
                        } else if (isShareUrl2WeichatFriends(rInfo)) {
                            ResolveInfoComparator.updateChosenPriority(
                                    WebPageSharePreviewActivity.this, rInfo);
                            shareUrl2WeichatFriends(chooserDialog, sIntent);
                        } else if (isWeiboInfo(rInfo)) {
                            if (canCreateImg()) {
                                chooserDialog.dismiss();
                                // Sets the inherited Weibo mode and keeps the chooser intent's
                                // EXTRA_TEXT before the image is created.
                                mIsSendWeiBo = true;
                                mShareWeiboText = sIntent.getStringExtra(Intent.EXTRA_TEXT);
                                shareUrl2Weibo();
                            } else {
                                String errorInfo = getString(R.string.image_context_max_length_error_message);
                                Toast.makeText(WebPageSharePreviewActivity.this, errorInfo,
                                        Toast.LENGTH_SHORT).show();
                                chooserDialog.startActivityByResolveInfo(rInfo);
                            }
                        } else {
                            // Any other target is launched straight from its ResolveInfo.
                            chooserDialog.startActivityByResolveInfo(rInfo);
                        }
                    }
                });
        chooserDialog.show();
    }

}
