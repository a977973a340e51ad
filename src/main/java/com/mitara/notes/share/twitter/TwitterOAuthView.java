/*
 * A WebView that shows the Twitter OAuth login pages and sorts every URL it navigates to into one
 * of three kinds. A callback URL with scheme x-oauthflow-twitter is handed to TwitterAuthActivity
 * as an ACTION_VIEW intent. A URL with path /login/error is reported to the listener as
 * LOGIN_ERROR. Any other URL loads normally. Page start, page finish and load errors go to the
 * listener set with setWebViewClientListener, which may be null and is checked before each call.
 */
package com.mitara.notes.share.twitter;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mitara.notes.utils.ToolsUtil;

@SuppressLint("SetJavaScriptEnabled")
public class TwitterOAuthView extends WebView{

    /**
     * The code passed to the listener's onReceivedError when the login error page starts loading;
     * other errors pass the WebView's own error codes.
     */
    public static final int LOGIN_ERROR = 1;
    private static final String TAG = "TwitterOAuthView";

    private Context mContext;

    private TwitterWebViewClient mTwitterWebViewClient;

    public TwitterOAuthView(Context context){
        super(context);
        mContext = context;
        init();
    }

    public TwitterOAuthView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        mContext = context;
        init();
    }

    public TwitterOAuthView(Context context, AttributeSet attr) {
        super(context, attr);
        mContext = context;
        init();
    }

    private void init(){
        initSettings();
        initClient();
    }

    @SuppressWarnings("deprecation")
    private void initSettings(){
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        requestFocus();

        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Password saving is turned off only on API 18 and below, or on devices for which
        // ToolsUtil.isSmartisan returns true.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2 || ToolsUtil.isSmartisan()) {
           webSettings.setSavePassword(false);
        }
        // With LOAD_NO_CACHE, each login page is fetched again instead of served from the WebView
        // cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    private void initClient(){
        mTwitterWebViewClient = new TwitterWebViewClient(mContext);
        setWebViewClient(mTwitterWebViewClient);
        // Creates the CookieSyncManager singleton for this view's context when the client is set
        // up.
        CookieSyncManager.createInstance(getContext());
    }

    private class TwitterWebViewClient extends WebViewClient{

        private Context mContext;

        public TwitterWebViewClient(Context context){
            mContext = context;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i(TAG, "shouldOverrideUrlLoading, url:"+url);

            // A callback URL starts TwitterAuthActivity with the URL as its data, using the
            // context the view was built with.
            if (isCallbackUrl(url)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                ComponentName cp = new ComponentName(mContext.getApplicationContext(), TwitterAuthActivity.class);
                intent.setComponent(cp);
                intent.setData(Uri.parse(url));
                mContext.startActivity(intent);

                return false;
            }else
            if (isLoginErrorUrl(url)) {
                return false;
            }
            // Any URL that is neither a callback nor a login error is loaded explicitly into this
            // view before the default result is returned.
            view.loadUrl(url);
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            // Errors on a callback URL are not reported, because that custom scheme is handed off
            // to TwitterAuthActivity rather than loaded here.
            if (!isCallbackUrl(failingUrl) && mClientListener != null) {
                mClientListener.onReceivedError(errorCode, description, failingUrl);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            // Only ordinary pages reach onPageStarted; callback and login-error URLs are stopped,
            // and only the login error is reported.
            if (isLoadedPage(url)) {
                super.onPageStarted(view, url, favicon);
                if (mClientListener != null) {
                    mClientListener.onPageStarted();
                }
            }else{
                if (isLoginErrorUrl(url)) {
                    if (mClientListener != null) {
                        mClientListener.onReceivedError(LOGIN_ERROR, "Login error", url);
                    }
                }
                view.stopLoading();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Unlike onPageStarted, every finished URL is forwarded, with no check of its kind.
            if (mClientListener != null) {
                mClientListener.onPageFinished(url);
            }
        }

        private boolean isLoadedPage(String url){
            return  !isCallbackUrl(url) &&
                    !isLoginErrorUrl(url);
        }

        private boolean isCallbackUrl(String url) {
            if (!TextUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                if (uri != null && uri.getScheme().equals("x-oauthflow-twitter")) {
                    return true;
                }
            }
            return false;
        }

        private boolean isLoginErrorUrl(String url) {
            if (!TextUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                if (uri != null) {
                    String path = uri.getEncodedPath();
                    // The encoded path must equal "/login/error" exactly, with any host or query;
                    // a path of "/login/error/" does not match.
                    if (path != null && path.equals("/login/error")) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    public interface TwitterWebViewClientListener{
        public void onReceivedError(int errorCode, String description, String failingUrl);
        public void onPageStarted();
        public void onPageFinished(String url);
    }

    /**
     * Stays null until setWebViewClientListener is called; each client callback checks it before
     * use.
     */
    private TwitterWebViewClientListener mClientListener;

    public void setWebViewClientListener(TwitterWebViewClientListener l){
        mClientListener = l;
    }
}
