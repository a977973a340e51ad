/*
 * Central table of fixed values shared across the notes app: package names used to filter share
 * targets, activity request codes, share length and size limits, the inline image-attachment tag
 * format, Twitter OAuth endpoints, and key strings for preferences and intent extras. Every field
 * is static, and all but CAMERA_PACKAGE_NAME are final. The two share lists are filled by static
 * initializer blocks when the class loads, so they are populated before any code can read them.
 */
package com.mitara.notes.utils;

import android.os.Environment;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores all constants
 */
public final class Constants {
    public static final String CAMERA_PACKAGE_NAME_KK = "com.android.camera2";
    public static final String CAMERA_PACKAGE_NAME_LP = "com.draberen.camera2";

    /**
     * Not final, so any code may reassign it at runtime; until then it equals
     * CAMERA_PACKAGE_NAME_KK, and readers see whatever value was set last.
     */
    public static String CAMERA_PACKAGE_NAME = CAMERA_PACKAGE_NAME_KK;

    public static final String GALLERY_PACKAGE_NAME = "com.android.gallery3d";

    public static final String MANUFACTURER_SMARTISAN = "smartisan";
    public static final String MANUFACTURER_YULONG = "YuLong";
    public static final String SHARE_IMAGE_CACHE = "Share_Cache_";

    public static final int DEF_IMAGE_COMPRESS_QUALITY = 100;

    // image file extensions
    public enum IMAGE {
        PNG(".png"),
        JPEG(".jpeg");
        /**
         * Holds the extension with its leading dot, e.g. IMAGE.PNG.value is ".png", so it can be
         * appended to a base file name as is.
         */
        public String value;
        private IMAGE(String value) {
            this.value = value;
        }
    }

    public static final String SYNC_AUTHORITY = "com.mitara.notes.notesinfo";
    public static final String ACCOUNT_TYPE ="com.draberen";

    /**
     * request code for current activity.
     */
    public static final int REQUEST_CODE_CHOOSE_IMG = 1;
    /**
     * Request codes must stay distinct so a result handler can tell them apart; the values are 1,
     * 16, 17, 0x300 (768) and 0x200 (512).
     */
    public static final int REQUEST_CODE_TAKE_IMG = 16;
    public static final int REQUEST_CODE_CROP_IMG = 17;
    public static final int REQUEST_CODE_TWITTER_SHARE = 0x300;
    public static final int REQUEST_CODE_WEIBO_SHARE = 0x200;
    public static final int SHARE_TYPE_WEIBO_INT = 1;
    public static final int SHARE_TYPE_TWITTER_INT = 4;

    public static final int WeiboTwitterLimit = 140;
    public static final int MAX_SHARE_LEN_RLS = 10000;
    public static final int MAX_LINE = 3000;
    public static final int MAX_LEN = 30000;

    /**
     * 5 * 1024 * 1024 = 5,242,880, a byte count well inside int range.
     */
    public static final int WEIBO_UPLOAD_MAX_SIZE = 5*1024*1024;
    public static final int TWITTER_IMAGE_MAX_WIDTH = 1024;
    public static final int TWITTER_IMAGE_MAX_HEIGHT = 2048;
    /**
     * The references are final but the ArrayLists are not; their entries come from the static
     * blocks below, and contains() on a List is a linear scan.
     */
    public static final List<String> SHARE_IMG_BLACK_LIST = new ArrayList<String>();
    public static final List<String> SHARE_TEXT_BLACK_LIST = new ArrayList<String>();

    static {
        // Runs once at class initialization; the image list has the gallery package, which the
        // text list lacks, while the text list has one package absent here.
        SHARE_IMG_BLACK_LIST.add(GALLERY_PACKAGE_NAME);
        SHARE_IMG_BLACK_LIST.add("com.mitara.notes");
        SHARE_IMG_BLACK_LIST.add("com.draberen.notes");
        SHARE_IMG_BLACK_LIST.add("com.sina.weibo");
        SHARE_IMG_BLACK_LIST.add("com.twitter.android");

    }

    static {
        SHARE_TEXT_BLACK_LIST.add("com.sina.weibo");
        SHARE_TEXT_BLACK_LIST.add("com.mitara.notes");
        SHARE_TEXT_BLACK_LIST.add("com.draberen.notes");
        SHARE_TEXT_BLACK_LIST.add("com.twitter.android");
        SHARE_TEXT_BLACK_LIST.add("com.facebook.katana");
    }

    /**
     * As a static final boolean it is a compile-time constant, so its value is copied into the
     * classes that read it, and those must be recompiled when it changes.
     */
    public static final boolean isRlsApkNotes = true;
    // attachable image
    public static final String ATT_IMAGE_TAG = "<image w=%s h=%s describe=%s name=%s>";
    public static final String ATT_IMAGE_TAG_DESCRIBE = "describe=";
    public static final String ATT_IMAGE_TAG_SRC = "name=";
    public static final String ATT_IMAGE_TAG_WIDTH = "w=";
    public static final String ATT_IMAGE_TAG_HEIGHT = "h=";
    public static final String ATT_IMAGE_PATTERN_STRING = "<image w=.*? h=.*? describe=.*? name=.*?>";
    /**
     * Read once during class initialization from the external storage root; the trailing slash
     * lets a file name be appended directly.
     */
    public static final String ATT_IMAGE_STORAGE_PATH = Environment
            .getExternalStorageDirectory().getPath()
            + "/smartisan/notes/image_attch/";
    public static final String OAUTH_CALLBACK_HOST = "callback";
    public static final String OAUTH_CALLBACK_SCHEME = "x-oauthflow-twitter";
    public static final String OAUTH_CALLBACK_URL = OAUTH_CALLBACK_SCHEME + "://" + OAUTH_CALLBACK_HOST;
    public static final String REQUEST_URL = "https://api.twitter.com/oauth/request_token";
    public static final String ACCESS_URL = "https://api.twitter.com/oauth/access_token";
    public static final String AUTHORIZE_URL = "https://api.twitter.com/oauth/authorize";

    public static final String NOTES_CACHE_FOLDER = "smartisan/notes";


    /**
     * Each value is a lookup string; changing one changes what every reader and writer of that
     * constant uses, so anything stored under the old string is no longer found through it.
     */
    public static class PrefKeys {
        public static final String USER_SHARED_PREFERENCE =  "com_mitara_notes";
        public static final String TWITTER_CONSUMER_KEY = "pref_twitter_consumer_key";
        public static final String TWITTER_CONSUMER_SECRET = "pref_twitter_consumer_secret";
        public static final String TWITTER_OAUTH_KEY = "pref_twitter_oauth_key";
        public static final String TWITTER_OAUTH_SECRET = "pref_twitter_oauth_secret";
        public static final String DEVICE_ID_KEY = "pref_device_id_key";
        public static final String MARKDOWN_SWITCH_KEY = "pref_markdown_switch_key";
        public static final String IS_FULL_INSTALL = "pref_full_install";
        public static final String KEY_LOCALE = "key_locale";

    }
    /**
     * Intent extra and action names; sender and receiver must use the same constant for a value to
     * arrive.
     */
    public static class ExtraKeys {
        public static final String INTENT_SHOW_EDIT_MODE = "showEditMode";
        public static final String INTENT_CALL_INFO = "call_info";
        public static final String INTENT_PARAM_NEW_NOTE = "NewNotes";
        public static final String INTENT_PARAM_SHOW_NOTE = "Notes";
        public static final String INTENT_CONNECTIONS_ADDRESS = "connectionsAdress";
        public static final String IMAGE_FILE_NAME = "image_FileName";
        public static final String EXTRA_SMARTISAN_ANIM_RESOURCE_ID ="mitara.intent.extra.ANIM_RESOURCE_ID";
        public static final String ACTION_SMARTISAN_MORE_VIEW = "mitara.intent.action.more_view";
        public static final String EXTRA_USER_TYPE = "com.draberen.extra.user.TYPE";
        public static final String NOTES_ID = "notesid";
        public static final String SHARE_WEIBO_WEBPAGE = "share_weibo_webpage";
        public static final String IS_LONG_WEIBO = "is_long_weibo";
        public static final String NORMAL_WEIBO_CONTENT = "normal_weibo_content";
        public static final String PARAM_KEY_CONTENT = "content";
        public static final String MARKDOWN_TAG = "markdown_tag";
        public static final String WEBPAGE_NOTES_LINE_COUNT = "webpage_notes_line_count";
        public static final String WEBPAGE_TITLE = "webpage_title";
        public static final String WEBPAGE_URL_ONLY = "webpage_url_only";
        public static final String TWITTER_OAUTH_RESULT = "twitter_oauth_result_key";
        public static final String SEND_SHARE_WEIBO_OR_IMAGE = "isWeibo";
    }

    public static final String ACTION_KEYGUARD_TO_DISMISS = "action_keyguard_to_dismiss";
    public static final String ACTION_KEYGUARD_ON = "action_keyguard_on";

    /**
     * The TITLE_* and TOKEN_* groups reuse the same small integers, e.g. TITLE_ADD and
     * TOKEN_INSERT are both 4. Values from different groups must not share one switch.
     */
    public static final int TITLE_BACK=0;
    public static final int TITLE_CANCEL=1;
    public static final int TITLE_DELETE=2;
    public static final int TITLE_FINISH=3;

    /**
     * TOKEN_* run 0 to 6 with no gaps; TITLE_* run 0 to 3 above and 4 to 6 below, so they also
     * cover 0 to 6.
     */
    public static final int TOKEN_QUERY = 0;
    public static final int TOKEN_UPDATE = 1;
    public static final int TOKEN_SHOWITEM = 2;
    public static final int TOKEN_DELETE = 3;
    public static final int TOKEN_INSERT = 4;
    public static final int TOKEN_UPDATE_FAV = 5;
    public static final int TOKEN_POSITION_CHANGE_QUERY = 6;

    public static final int TITLE_ADD=4;
    public static final int TITLE_SEND=5;
    public static final int TITLE_INSERT=6;

}
