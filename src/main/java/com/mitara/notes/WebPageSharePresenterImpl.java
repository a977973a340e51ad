/*
 * Uploads a saved note as a web page and offers the returned URL through a share chooser.
 * shareWebPage first checks the account and ticket, and only with both in place records the note
 * id and starts a chain of messages on mHandler. That chain waits until SaveBitmapService stops
 * saving images, reads the note in an AsyncTask, and passes it to uploadShareContent. The upload
 * callbacks then show the chooser or a toast and hide the progress dialog. cancelUploadWork stops
 * the chain and the upload. cancelUrl and publishUrl act on the id from the last successful
 * upload.
 */
package com.mitara.notes;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.mitara.notes.data.NotesProvider;
import com.mitara.notes.data.SaveBitmapService;
import com.mitara.notes.share.webpage.ISmartisanAccountManager;
import com.mitara.notes.share.webpage.UploadWrapper;
import com.mitara.notes.share.webpage.WebPage;
import com.mitara.notes.share.webpage.WebpageUploadResult;
import com.mitara.notes.utils.NStringUtils;
import com.mitara.notes.utils.NotesDebug;
import com.mitara.notes.utils.NotesUtil;

import java.util.ArrayList;

public class WebPageSharePresenterImpl implements WebPageSharePresenter {

	private IWebPageView mWebPageView;
    private Context mContext;

    private WebpageUploadResult mUploadResult;

    /**
     * Message codes for mHandler, in the order the share chain uses them; STOP_CHECK ends the
     * chain.
     */
    private static final int CHECK_IMAGE_SAVED = 0x2000;
    private static final int INPROGRESS = 0x2001;
    private static final int END_PROGRESS = 0x2002;
    private static final int STOP_CHECK = 0x2003;
    /**
     * Gate for the polling step; STOP_CHECK clears it so that any INPROGRESS still delivered does
     * nothing.
     */
    private boolean mEnableCheck = false;
    /**
     * Note to read once images are saved; it stays -1 until shareWebPage reaches its last branch.
     */
    private long mId = -1;

    private ISmartisanAccountManager mAccountManager;
    private UploadWrapper mUploadWrapper;

    /**
     * Note fields read from the provider: detail, title with markdown tags removed, the markdown
     * column as an int, and the image sources parsed from the detail.
     */
    class ShareModel {
        public String mDetail;
        public ArrayList<String> mImgs;
        public int mIsMarkdown;
        public String mTitle;
    }

	public WebPageSharePresenterImpl(Context context, IWebPageView webPageView, ISmartisanAccountManager manager) {
		this.mWebPageView = webPageView;
		this.mContext = context;
		this.mAccountManager = manager;
        this.mUploadWrapper = new UploadWrapper(mContext, manager);
	}

	@Override
	public void shareWebPage(long notesId) {
	    // With no account, the user gets a toast and the login screen, and no progress dialog is
	    // shown.
	    if (mAccountManager.getAccount() == null) {
	        Toast.makeText(mContext, R.string.login_cloud_to_share_to_webpage, Toast.LENGTH_SHORT).show();
	        mAccountManager.removeTicket();
	        mAccountManager.login(mWebPageView.getCurrentActivity());
	    } else {
	        if (mWebPageView != null) {
	            mWebPageView.showProgressDialog();
	        }

	        // In this branch and the next one, a ticket is requested and the method returns with
	        // the progress dialog showing; only the last branch stores notesId and starts the
	        // image check.
	        if (mAccountManager.isAccountChanged()) {
	            mAccountManager.removeTicket();
	            mAccountManager.updateAccountID(mAccountManager.getAccountIDFromAccount());
	            mAccountManager.requestTicket();
	        } else if (TextUtils.isEmpty(mAccountManager.getTicket())){
	            mAccountManager.requestTicket();
	        } else {
	            mId = notesId;
	            mHandler.sendEmptyMessage(CHECK_IMAGE_SAVED);
	        }
	    }
	}

    private void readNotesDetail(long notesId) {
        new AsyncTask<Long, Void, ShareModel>() {

            @Override
            protected ShareModel doInBackground(Long... params) {
                ShareModel shareModel = new ShareModel();
                // The id is formatted straight into the selection; for id 42 it reads "( _id =
                // 42)".
                String selection = String.format("( %s = %s)", "_id", params[0]);
                Cursor cursor = null;
                try {
                    cursor = mContext.getContentResolver().query(NotesProvider.CONTENT_URI_NOTES,
                            new String[] {
                                    "_id", "detail", "title", "markdown"
                            }, selection, null, "_id DESC");
                    // Returning null when there is no matching row makes onPostExecute hide the
                    // progress dialog instead of uploading.
                    if (cursor == null || !cursor.moveToNext()) {
                        return null; 
                    }
                    // Column indexes follow the projection order: 1 is detail, 2 is title and 3 is
                    // markdown.
                    shareModel.mDetail = cursor.getString(1);
                    shareModel.mTitle = NStringUtils.removeMarkdownTag(cursor.getString(2));
                    shareModel.mIsMarkdown = cursor.getInt(3);
                    // The cast requires NotesUtil.parseImgSrcs to return an ArrayList; any
                    // exception here is logged and yields null.
                    shareModel.mImgs = (ArrayList<String>) NotesUtil.parseImgSrcs(shareModel.mDetail);
                } catch (Exception e) {
                    NotesDebug.error("WebPageSharePreview-query Detail error!", e);
                    return null;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                return shareModel;
            }
            protected void onPostExecute(ShareModel result) {
                // the note could not be read; stop waiting instead of uploading nothing
                if (result == null) {
                    mWebPageView.hideProgressDialog();
                    return;
                }
                uploadShareContent(result);
            };
        }.execute(notesId);
    }


	public void uploadShareContent(final ShareModel shareModel) {
	    // The title is captured in a final local so that the success callback can put it into the
	    // share text.
	    final String title   = shareModel.mTitle;

		WebPage webPage = new WebPage(title, shareModel.mDetail, shareModel.mIsMarkdown, shareModel.mImgs);

        mUploadWrapper.upload(webPage, new UploadWrapper.OnShareWebPageResonseHandler() {

            @Override
            public void onSuccess(WebpageUploadResult result) {
                // Kept so that cancelUrl and publishUrl can act on the uploaded page's id.
                mUploadResult = result;

                Intent srcIntent = new Intent(Intent.ACTION_SEND);
                srcIntent.setType("text/plain");

                // The share text fills the title and URL into the share_webpage_templet string,
                // and the bare URL is also put in "webpage_url_only".
                String shareContent = mContext.getResources().getString(R.string.share_webpage_templet, title, result.getData().getUrl());
                srcIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
                srcIntent.putExtra("webpage_url_only", result.getData().getUrl());

                // The chooser is shown only while the view reports its activity as running.
                if (mWebPageView.isActivityRunning()) {
                    mWebPageView.showChooserDialog(srcIntent);
                    mWebPageView.hideProgressDialog();
                }
            }

            @Override
            public void onFailure(WebpageUploadResult result) {
                mWebPageView.hideProgressDialog();
                Toast.makeText(mContext, result.getErrInfo().getErrString(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNetWorkFailure(int errCode, String errMsg) {
                mWebPageView.hideProgressDialog();
                Toast.makeText(mContext, mContext.getResources().getString(R.string.toast_net_error), Toast.LENGTH_SHORT).show();
            }

        });
	}

    @Override
    public void cancelUrl() {
        // Must be called only after a successful upload; before that mUploadResult is null.
        mUploadWrapper.cancelUrl(mUploadResult.getData().getId());
    }

    @Override
    public void publishUrl() {
        mUploadWrapper.publishUrl(mUploadResult.getData().getId());
    }

	Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Polls every 200 ms while SaveBitmapService reports images still being saved, then
            // reads the note. A save lasting one second, for example, causes about five rechecks
            // before END_PROGRESS is sent.
            switch (msg.what) {
                case CHECK_IMAGE_SAVED:
                    mEnableCheck = true;
                    mHandler.sendEmptyMessage(INPROGRESS);
                    break;
                case INPROGRESS:
                    if (mEnableCheck) {
                        if (SaveBitmapService.isSavingImages()) {
                            mHandler.sendEmptyMessageDelayed(INPROGRESS, 200);
                        } else {
                            mHandler.sendEmptyMessage(END_PROGRESS);
                        }
                    }
                    break;
                case END_PROGRESS:
                    readNotesDetail(mId);
                    break;
                case STOP_CHECK:
                    // Clears the gate and removes pending INPROGRESS and END_PROGRESS messages; a
                    // note read that has already started is not stopped.
                    mEnableCheck = false;
                    mHandler.removeMessages(INPROGRESS);
                    mHandler.removeMessages(END_PROGRESS);
                    break;
            }
        }

	};

    @Override
    public void cancelUploadWork() {
        // STOP_CHECK goes through the same queue, so an END_PROGRESS already queued ahead of it
        // still runs.
        mHandler.sendEmptyMessage(STOP_CHECK);
        mUploadWrapper.cancel();
        mWebPageView.hideChooserDialog();
        mWebPageView.hideProgressDialog();
    }
}
