/*
 * Builds the list of custom share targets for a chooser as ResolveInfo entries, each pointing at
 * an activity inside this app but carrying its own label and icon. build decides which entries
 * appear and in what order. Each entry comes from a PackageManager lookup of the app's own
 * activity, whose labelRes and icon are then overwritten. Weibo and Twitter both resolve to
 * ShareActivity and differ only in label and icon, so the chooser tells them apart by those two
 * values.
 */
package com.mitara.notes.share;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.mitara.notes.R;
import com.mitara.notes.share.weixin.WXWebpageShareHelper;
import com.mitara.notes.utils.NotesUtil;

import java.util.ArrayList;

public class CustomShareItemBuilder {

    private Context mContext;
    private WXWebpageShareHelper mWxWebpageShareHelper;

    public CustomShareItemBuilder(Context context) {
        // The application context is kept, so the builder and its helper do not hold on to the
        // Activity that created them.
        mContext = context.getApplicationContext();
        mWxWebpageShareHelper = new WXWebpageShareHelper(mContext);
    }

    /**
     * Twitter and Weibo swap places according to NotesUtil.isTwitterFirst(). For a link share,
     * copy-link is inserted at index 0, pushing both down, and the WeChat timeline entry is
     * appended last only if WeChat is installed. Example: a link share with Weibo first gives
     * [copy link, Weibo, Twitter, WeChat timeline].
     */
    public ArrayList<ResolveInfo> build(boolean isShareLink) {
        ArrayList<ResolveInfo> resolveInfos = new ArrayList<ResolveInfo>();
        if (NotesUtil.isTwitterFirst()) {
            resolveInfos.add(0, getTwitterInfo());
            resolveInfos.add(1, getWeiboInfo());
        } else {
            resolveInfos.add(0, getWeiboInfo());
            resolveInfos.add(1, getTwitterInfo());
        }
        if (isShareLink) {
            resolveInfos.add(0, getCopyLinkInfo());
            if (mWxWebpageShareHelper.isWXAppInstalled()) {
                // Added with no index, so it follows the Twitter and Weibo entries and ends up
                // last.
                resolveInfos.add(getWeixinTimeLine());
            }
        }
        return resolveInfos;
    }

    /**
     * If the activity cannot be found, the exception is only printed and the returned ResolveInfo
     * has a null activityInfo; build still adds it to the list.
     */
    private ResolveInfo getCustomResolveInfo(int labelRes, int icon, Class<?> cls) {
        ResolveInfo resolveInfo = new ResolveInfo();
        PackageManager packageManager = mContext.getPackageManager();
        ComponentName cn = new ComponentName(mContext, cls);
        try {
            resolveInfo.activityInfo = packageManager.getActivityInfo(cn, PackageManager.GET_INTENT_FILTERS);
            // The label and icon are written onto the ActivityInfo from this lookup, so the
            // chooser shows these resources instead of the activity's own.
            resolveInfo.activityInfo.labelRes = labelRes;
            resolveInfo.activityInfo.icon = icon;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return resolveInfo;
    }

    private ResolveInfo getWeixinTimeLine() {
        return getCustomResolveInfo(R.string.webpage_chooser_item_weixin_timeline, R.drawable.webpage_weichat_friends, ShareWeixinFriendsActivity.class);
    }

    private ResolveInfo getCopyLinkInfo() {
        return getCustomResolveInfo(R.string.webpage_chooser_item_copy, R.drawable.webpage_copylink, ShareCopyLinkActivity.class);
    }

    private ResolveInfo getWeiboInfo() {
        return getCustomResolveInfo(R.string.share_note_weibo, R.drawable.com_sina_weibo_icon, ShareActivity.class);
    }

    /**
     * Does the same lookup as getCustomResolveInfo on ShareActivity, with Twitter's label and
     * icon.
     */
    private ResolveInfo getTwitterInfo() {
        ResolveInfo resolveInfo = new ResolveInfo();
        PackageManager packageManager = mContext.getPackageManager();
        ComponentName cn = new ComponentName(mContext, ShareActivity.class);
        try {
            resolveInfo.activityInfo = packageManager.getActivityInfo(cn, PackageManager.GET_INTENT_FILTERS);
            resolveInfo.activityInfo.labelRes = R.string.share_note_twitter;
            resolveInfo.activityInfo.icon = R.drawable.share_twitter_icon;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return resolveInfo;
    }

}
