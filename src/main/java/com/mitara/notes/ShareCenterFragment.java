/*
 * Base fragment for sharing a note, whose subclasses supply the note through getNoteData and the
 * plain-text form through getShareContent. buildActionDialog builds a NotesActionMenu whose items
 * depend on the image list it is given. The text item appears only when there are no images and
 * the share content is not null. The picture item and the web-link item always appear, and the
 * email item appears only when there are images. Each item launches a chooser or an activity, with
 * extras read from getNoteData() at click time. startShareActivity separately opens ShareActivity
 * with the note's trimmed text and a long-picture flag. dismissActionMenu closes whichever of the
 * menu and dialogs were created.
 */
package com.mitara.notes;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mitara.notes.data.NotesData;
import com.mitara.notes.share.CustomShareItemBuilder;
import com.mitara.notes.share.ShareActivity;
import com.mitara.notes.share.ShareCenterActivity;
import com.mitara.notes.share.ShareSNSCenter;
import com.mitara.notes.state.module.StateMachineFragment;
import com.mitara.notes.utils.Constants;
import com.mitara.notes.utils.NotesUtil;
import com.mitara.notes.widget.ChooserDialog;
import com.mitara.notes.widget.NotesActionMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mitara.app.MenuDialog;
import mitara.app.tracker.Agent;

public abstract class ShareCenterFragment<T extends NotesData> extends StateMachineFragment {

    /**
     * Holds the menu most recently built by buildActionDialog, so that dismissActionMenu can hide
     * it later.
     */
    private NotesActionMenu mActionMenu;
    private MenuDialog mLongWeiBoDialog;
    private AlertDialog mWeiboExceedDialog;
	public abstract String getShareContent();

    /**
     * The cast requires the fragment to be attached to a ShareCenterActivity; any other host
     * throws ClassCastException, and a detached fragment gets null from getActivity().
     */
    private ShareCenterActivity getShareCenterActivity() {
        return (ShareCenterActivity) getActivity();
    }

    /**
     * Login state and login are delegated to the host activity for the given share type.
     */
    public boolean isLogin(ShareSNSCenter.SHARE_TYPE type) {
        return getShareCenterActivity().isLogin(type);
    }

    public void doLogin(ShareSNSCenter.SHARE_TYPE type, ShareSNSCenter.LoginCallback callback) {
        getShareCenterActivity().doLogin(type, callback);
    }


    /**
     * removeTextEnter turns null or empty detail into "", so the check below does nothing for
     * null, empty or whitespace-only notes; only trailing spaces and newlines are removed, leading
     * ones are kept.
     */
    public void startShareActivity(NotesData noteData)  {
		String content = removeTextEnter(noteData.mDetail);
		if (content != null && content.trim().length() > 0)	 {
			Intent shareIntent = new Intent(getShareCenterActivity(), ShareActivity.class);
            shareIntent.putExtra("notesid", noteData.mId);
            // Tells ShareActivity whether the note must be sent as a long picture; see
            // isNeedCreateLongPic for the rule.
            shareIntent.putExtra("is_long_weibo", isNeedCreateLongPic(noteData));
            shareIntent.putExtra("normal_weibo_content", content);
			NotesUtil.startActivityWithAnimExtra(getShareCenterActivity(), shareIntent);
		}
	}

    public abstract T getNoteData();

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }



	/**
	 * Strips trailing '\n' and ' ' characters but always keeps at least one character. For
	 * example, "ab \n" becomes "ab", "\n\n" becomes "\n", and null or "" gives "". Tabs and '\r'
	 * are not stripped.
	 */
	private String removeTextEnter(String content) {
		String result = "";
		if (!TextUtils.isEmpty(content)) {
			result = content;
			while (result.length() > 1 &&  (result.charAt(result.length() - 1) == '\n' || result.charAt(result.length() - 1) == ' ')) {
				result = result.substring(0, result.length() - 1);
			}
		}
		return result;
	}

    /**
     * Each call replaces mActionMenu with a new menu; the negative button dismisses that same
     * instance.
     */
    protected NotesActionMenu buildActionDialog(final List<String> imgList, final boolean isMarkDown) {
        mActionMenu = new NotesActionMenu(getActivity());

        mActionMenu.addActionItem(buildActionItems(imgList, isMarkDown));

        mActionMenu.setNegativeButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActionMenu.dismiss();
            }
        });

        return mActionMenu;
    }

    /**
     * A note with images always needs a long picture. Otherwise the detail is trimmed, its
     * trailing newlines and spaces are removed, and its length from NotesUtil.getStringLength is
     * compared with Constants.WeiboTwitterLimit. A length equal to the limit still counts as
     * short, so the result is false.
     */
    private boolean isNeedCreateLongPic(NotesData notesData) {
        boolean needLongPic = true;
        if (!notesData.mContainsImg) {
            String content = removeTextEnter(NotesUtil.trim(notesData.mDetail));
            int length = NotesUtil.getStringLength(content);
            if (length <= Constants.WeiboTwitterLimit) {
                needLongPic = false;
            }
        }
        return needLongPic;
    }
    /**
     * Decides from getNoteData()'s mLineCount, which must be strictly below
     * config_longweibo_maxline; a line count equal to the configured value is refused.
     */
    private boolean canCreateImg(final NotesData notesData) {
        final int lines = getNoteData().mLineCount;
        return lines < getResources().getInteger(R.integer.config_longweibo_maxline);
    }

    private List<NotesActionMenu.ActionItem> buildActionItems(final List<String> imgsList, final boolean isMarkDown) {
        // imgsList must not be null; an empty list means the note has no images, and that decides
        // which items are added below.
        final boolean imgFlag = !imgsList.isEmpty();
        List<NotesActionMenu.ActionItem> actionItems = new ArrayList<NotesActionMenu.ActionItem>();

        // The content is read once, when the menu is built, so the text and email items send it as
        // it was at that moment.
        final String shareContent = getShareContent();

        // The plain-text item is offered only for notes without images whose share content is not
        // null.
        if (!imgFlag && shareContent != null) {
            actionItems.add(new NotesActionMenu.ActionItem(R.string.share_dialog_send_with_text,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Agent.getInstance().onClick(getString(R.string.data_tracker_dialog_send_text_rls), null);
                            Intent srcIntent = new Intent(Intent.ACTION_SEND);
                            srcIntent.setType("text/plain");
                            srcIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
                            // The chooser is fed the custom share targets from
                            // CustomShareItemBuilder plus the SHARE_TEXT_BLACK_LIST constant, in
                            // place of the system chooser.
                            List<ResolveInfo> resolveInfos = new CustomShareItemBuilder(getShareCenterActivity())
                                .build(false);
                            ChooserDialog chooserDialog = new ChooserDialog(getActivity(), srcIntent, Constants.SHARE_TEXT_BLACK_LIST, resolveInfos);
                            chooserDialog.show();
                        }
                    }));
        }

        // The picture item is always offered; when canCreateImg refuses the note, it shows the
        // exceed dialog instead of opening the preview.
        actionItems.add(new NotesActionMenu.ActionItem(R.string.share_dialog_send_with_img,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Agent.getInstance().onClick(getString(R.string.data_tracker_dialog_send_pic_rls), null);
                        if (!canCreateImg(getNoteData())) {
                            showWeiboExceedDialog();
                        } else {
                        	switchToConvert2PicturePreviewActivity(getNoteData().mDetail, false, isMarkDown);

                        }
                    }
                }));

        // Email is offered only when the note has images, which are attached as streams.
        if (imgFlag) {
            actionItems.add(new NotesActionMenu.ActionItem(R.string.share_dialog_send_via_email,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                    		Agent.getInstance().onClick(getString(R.string.data_tracker_dialog_send_email_rls), null);
                    		Intent sendEmail;
                    		if (imgsList.isEmpty()) {
                    			sendEmail = new Intent(Intent.ACTION_SEND);
                    			sendEmail.setType("message/rfc822");
                    		} else if (imgsList.size() == 1) {
                    			sendEmail = new Intent(Intent.ACTION_SEND);
                                sendEmail.setType("message/rfc822");
                                sendEmail.putExtra(Intent.EXTRA_STREAM, Uri.parse(imgsList.get(0)));
                    		} else {
                    			sendEmail = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    			ArrayList<Uri> imageUris = new ArrayList<Uri>();
                                for (String img : imgsList) {
                                    imageUris.add(Uri.parse(img));
                                }
                                sendEmail.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                                sendEmail.setType("message/rfc822");
                    		}
                            // Text is attached only if it is non-empty after trimming, so an
                            // image-only email carries no body.
                            String content = shareContent.trim();
                            if (!TextUtils.isEmpty(content)) {
                                sendEmail.putExtra(Intent.EXTRA_TEXT, content);
                            }
                            // NEW_TASK lets the chosen mail app start in its own task.
                            sendEmail.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            // Remove unused apps
                            ArrayList<String> removedComponents = new ArrayList<String>();
                            removedComponents.add("com.android.nfc");
                            removedComponents.add("com.alensw.PicFolder");
                            removedComponents.add("com.estrongs.android.pop");
                            // The listed package names go to NotesUtil.createCustomIntent, and the
                            // intent it returns is the one that is started.
                            Intent intent = NotesUtil.createCustomIntent(getShareCenterActivity(), sendEmail,
                                    removedComponents, null);
                            getActivity().startActivity(intent);
                        }
                    }));
        }

        // The web-link item is always offered. buildActionDialog must be given an ArrayList,
        // because the list is cast to that type when this item is clicked.
        actionItems.add(new NotesActionMenu.ActionItem(R.string.share_dialog_send_with_url,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switchToWebPageActivity(getNoteData().mDetail, (ArrayList<String>)imgsList, isMarkDown);
                    }
                }));
        return actionItems;
    }
    /**
     * Starts the web page preview activity by class name. Its extras are the content, plus the
     * note id, title and line count, each read from a fresh getNoteData() call, and the markdown
     * flag.
     */
    private void switchToWebPageActivity(String content, ArrayList<String> imagelist, boolean isMarkDown) {
        Intent intent = new Intent();
        intent.putExtra("content", content);
        intent.putExtra("notesid", getNoteData().mId);
        intent.putExtra("markdown_tag", isMarkDown);
        intent.putExtra("webpage_title", getNoteData().mTitle);
        intent.putExtra("webpage_notes_line_count", getNoteData().mLineCount);
        intent.setClassName(getActivity().getApplicationContext(), "com.draberen.notes.RlsWebPageSharePreviewActivity");
        NotesUtil.startActivityWithAnimExtra(getActivity(), intent);
    }

    private CharSequence buildLongWeiboDialogTitle(boolean isContainsImg) {
        CharSequence result;
        if (isContainsImg) {
            result = getString(R.string.weibo_contains_img_msg);
        } else {
            int extLength =  getNoteData().mDetail.length() - Constants.WeiboTwitterLimit;
            String text = getString(R.string.weibo_length_too_long_msg, extLength);
            int redStart = text.lastIndexOf(String.valueOf(extLength));
            String locale = Locale.getDefault().getLanguage();
            if (redStart > 0 && locale.equals("zh")) {
                int redEnd = redStart + String.valueOf(extLength).length();
                Spannable res = new SpannableStringBuilder(text);
                res.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.long_length_weibo_exceed_length_color)),
                        redStart, redEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                result = res;
            } else {
                result = text;
            }
        }
        return result;
    }

    private void showLongWeiboDialog() {
        mLongWeiBoDialog = new MenuDialog(getActivity());
        CharSequence title = buildLongWeiboDialogTitle(getNoteData().mContainsImg);
        mLongWeiBoDialog.setTitle(title);
        mLongWeiBoDialog.setPositiveRedBg(false);
        mLongWeiBoDialog.setPositiveButton(
                R.string.share_dialog_send_via_long_length_weibo,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	switchToConvert2PicturePreviewActivity(getNoteData().mDetail, true, false);
                    }
                }
        );
        mLongWeiBoDialog.show();
    }

    /**
     * isWeibo is always put explicitly as true or false, so the preview activity receives the
     * extra on every call.
     */
    private void switchToConvert2PicturePreviewActivity(String mdContent, boolean isSendWeibo, boolean isMarkDown) {
        Intent intent = new Intent();
        intent.putExtra("content", mdContent);
        intent.putExtra("notesid", getNoteData().mId);

        if (isSendWeibo) {
            intent.putExtra("isWeibo", true);
        } else {
            intent.putExtra("isWeibo", false);
        }
        intent.putExtra("markdown_tag", isMarkDown);
        intent.setClass(getActivity(), Convert2PicturePreviewActivity.class);
        NotesUtil.startActivityWithAnimExtra(getActivity(), intent);
    }

    /**
     * The dialog is stored in a field so that dismissActionMenu can dismiss it later.
     */
    private void showWeiboExceedDialog() {
        mWeiboExceedDialog = new AlertDialog.Builder(getActivity(),
                AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle(R.string.error_title)
                .setMessage(R.string.error_message)
                .setNegativeButton(android.R.string.yes, null).create();
        mWeiboExceedDialog.show();
    }
    /**
     * Each reference stays null until its dialog is first built, hence the checks. The action menu
     * is hidden, while the two dialogs are dismissed.
     */
    public void dismissActionMenu() {
		if (mActionMenu != null) {
			mActionMenu.hide();
		}
		if (mWeiboExceedDialog != null) {
		    mWeiboExceedDialog.dismiss();
		}

		if (mLongWeiBoDialog != null) {
		    mLongWeiBoDialog.dismiss();
		}
	}
}
