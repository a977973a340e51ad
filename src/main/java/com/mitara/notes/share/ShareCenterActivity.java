/*
 * Base activity that shares a note to a social network through one IShareHelper per SHARE_TYPE,
 * which ShareSNSCenter creates on first use and a map caches. isLogin, doLogin and share each
 * select the helper for the requested type and remember it as mShareHelper. onActivityResult
 * forwards authorization results to whichever helper was selected last. onCreate must run first,
 * because it creates the ShareSNSCenter. A successful share clears the note's weibo_text column,
 * and a failed one shows a toast with any error code parsed from the exception message.
 */
package com.mitara.notes.share;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.sina.weibo.sdk.exception.WeiboException;
import com.mitara.notes.BaseActivity;
import com.mitara.notes.data.NotesDatabaseUtil;
import com.mitara.notes.data.NotesProvider;
import com.mitara.notes.share.weibo.model.WeiboExceptionBean;
import com.mitara.notes.utils.NotesDebug;
import com.mitara.notes.utils.UINotifyUtils;

import java.util.HashMap;

public class ShareCenterActivity extends BaseActivity {

    /**
     * The most recently selected helper; it receives onActivityResult and is null before the first
     * selection and after onDestroy.
     */
    private IShareHelper mShareHelper = null;
    private ShareSNSCenter mShareSNSCenter;
    /**
     * Holds one helper per type, so repeated calls reuse the same instance and any state it keeps,
     * such as a pending login callback.
     */
    private HashMap<ShareSNSCenter.SHARE_TYPE, IShareHelper> mShareHelperMaps = new HashMap<ShareSNSCenter.SHARE_TYPE, IShareHelper>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShareSNSCenter = new ShareSNSCenter(this);
    }

    public boolean isLogin(ShareSNSCenter.SHARE_TYPE shareTo) {
        // The helper is created only the first time a type is requested; later calls take it from
        // the map.
        if (!mShareHelperMaps.containsKey(shareTo)) {
            mShareHelperMaps.put(shareTo, mShareSNSCenter.getShareHelper(shareTo));
        }
        mShareHelper = mShareHelperMaps.get(shareTo);
        return mShareHelper.isLoginSuccess();
    }

    public void doLogin(ShareSNSCenter.SHARE_TYPE shareTo, ShareSNSCenter.LoginCallback loginCallback) {
        if (!mShareHelperMaps.containsKey(shareTo)) {
            mShareHelperMaps.put(shareTo, mShareSNSCenter.getShareHelper(shareTo));
        }
        mShareHelper = mShareHelperMaps.get(shareTo);
        mShareHelper.doLogin(loginCallback, false);
    }

    public void share(ShareSNSCenter.SHARE_TYPE shareTo, final ShareSNSCenter.ShareContent shareContent) {
        if (!mShareHelperMaps.containsKey(shareTo)) {
            mShareHelperMaps.put(shareTo, mShareSNSCenter.getShareHelper(shareTo));
        }
        mShareHelper = mShareHelperMaps.get(shareTo);

        // Twitter shares show no "sharing" toast; every other type shows it before the helper
        // starts.
        if (shareTo != ShareSNSCenter.SHARE_TYPE.TWITTER) {
            // show toast
            UINotifyUtils.showToastForShare(UINotifyUtils.SHARE_TOAST.SHAREING, "");
        }

        mShareHelper.share(shareContent, new ShareSNSCenter.ShareResultCallback() {

            @Override
            public void onSharedSuccess() {
                // toast
                UINotifyUtils.showToastForShare(UINotifyUtils.SHARE_TOAST.SHARED_SUCCESS, "");

                // update db
                NotesDatabaseUtil.updateData(new Runnable() {
                    @Override
                    public void run() {
                        // Writes an empty weibo_text into the note row whose _id equals the shared
                        // note's id; the update runs through NotesDatabaseUtil.updateData rather
                        // than inline in the callback.
                        final ContentValues cv = new ContentValues();
                        cv.put("weibo_text", "");
                        ShareCenterActivity.this.getContentResolver().update(
                                NotesProvider.CONTENT_URI_NOTES,
                                cv, "_id =" + shareContent.getNotesId(),
                                null);
                    }
                });
            }

            @Override
            public void onSharedFailed(WeiboException e) {
                // toast
                NotesDebug.e("onSharedFailed() Notes-Share-Weibo_Failed: " + e.getMessage().trim());
                // The failure message is parsed as JSON into WeiboExceptionBean, and its error
                // code is shown in the toast. A message that is not that JSON, or is empty, gives
                // the toast without a code.
                WeiboExceptionBean exceptionBean = null;
                try {
                    exceptionBean = new Gson().fromJson(e.getMessage(), WeiboExceptionBean.class);
                } catch (JsonSyntaxException notJson) {
                    // no error code to show
                }
                // A parsed bean with error code 10 gives the string "10"; no bean gives an empty
                // code.
                String errorCode = exceptionBean == null ? "" : "" + exceptionBean.getError_code();
                // A share with at least one picture uses the long-Weibo failure toast; text-only
                // shares use the plain failure toast.
                if (shareContent.getPicContents().size() > 0) {
                    UINotifyUtils.showToastForShare(
                            UINotifyUtils.SHARE_TOAST.LONG_WEIBO_SHARED_FAILED,
                            errorCode);
                } else {
                    UINotifyUtils.showToastForShare(UINotifyUtils.SHARE_TOAST.SHARED_FAILED,
                            errorCode);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Skipped when no helper has been selected yet or after onDestroy has cleared it.
        if (mShareHelper != null) {
            mShareHelper.onAuthorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mShareSNSCenter = null;
        mShareHelper = null;
    }

}
