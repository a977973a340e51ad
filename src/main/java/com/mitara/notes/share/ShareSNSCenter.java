/*
 * Defines what sharing works with: the network enum, the login and result callbacks, and
 * ShareContent, the payload of text plus pictures. getShareHelper builds a new helper for the held
 * activity on every call, so helper state, such as a pending login callback, lives only in the
 * instance the caller keeps.
 */
package com.mitara.notes.share;

import android.app.Activity;
import android.graphics.Bitmap;

import com.mitara.notes.share.twitter.TwitterShareHelper;
import com.mitara.notes.share.weibo.WeiboShareHelper;
import com.sina.weibo.sdk.exception.WeiboException;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the share helper of each network for the activity that shares.
 */
public class ShareSNSCenter {

    public enum SHARE_TYPE {
        WEIBO, TWITTER
    }

    public interface LoginCallback {
        void onLoginFinished(boolean isSuccess);
    }

    public interface ShareResultCallback {
        void onSharedSuccess();

        /**
         * Failures from both networks arrive as WeiboException; the Twitter path packs its error
         * into one too.
         */
        void onSharedFailed(WeiboException e);
    }

    /**
     * What one share sends: the note it comes from, its text and its pictures, each picture with
     * the path of its file.
     */
    public static class ShareContent {
        private long mNotesId;
        private String mTextContent;
        /**
         * addPicture fills this list and the path list together, so index i in both refers to the
         * same picture.
         */
        private List<Bitmap> mPicContents = new ArrayList<Bitmap>();
        private List<String> mPicPathStrings = new ArrayList<String>();

        public ShareContent(long notesId, String textContent) {
            mNotesId = notesId;
            mTextContent = textContent;
        }

        public void addPicture(Bitmap picture, String path) {
            mPicContents.add(picture);
            mPicPathStrings.add(path);
        }

        public long getNotesId() {
            return mNotesId;
        }

        public String getTextContent() {
            return mTextContent;
        }

        public List<Bitmap> getPicContents() {
            return mPicContents;
        }

        public List<String> getPicPathStrings() {
            return mPicPathStrings;
        }
    }

    private Activity mActivity;

    public ShareSNSCenter(Activity activity) {
        mActivity = activity;
    }

    public IShareHelper getShareHelper(SHARE_TYPE type) {
        // Only TWITTER selects Twitter; WEIBO and null both fall through to the Weibo helper.
        if (type == SHARE_TYPE.TWITTER) {
            return new TwitterShareHelper(mActivity);
        }
        return new WeiboShareHelper(mActivity);
    }
}
