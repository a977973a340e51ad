package com.mitara.notes.share.weibo.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.AttributeSet;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.WeiboParameters;
import com.sina.weibo.sdk.utils.Utility;
import com.mitara.notes.share.weibo.WeiboConstants;
import com.mitara.notes.utils.LogTag;

import java.util.Map;

/**
 * This class is a encapsulation of WebView which complete the setting work of
 * it, which is used for OAuth authentication function.
 */
@SuppressLint("SetJavaScriptEnabled")
public class WeiboOAuthView extends WebView {

    private WeiboAuthListener   mAuthListener;
    private static String  URL_OAUTH2_ACCESS_AUTHORIZE = "https://api.weibo.com/oauth2/authorize";
    private static final String TAG = "WeiboOAuthView_Client_";
    private WeiboWebViewClient  mWeiboWebViewClient;
    public interface WeiboWebViewClientListener  {
        void onPageFinished();
        void onPageStarted();
    }
    private WeiboWebViewClientListener mClientListener;
    
    public void setWeiboWebViewClientListener(WeiboWebViewClientListener listener) {
        mClientListener = listener;
    }
    /**
     * Constructor of WeiboOAuthView.
     * 
     * @param context
     *            Interface to global information about an application
     *            environment.
     * @see android.content.Context
     */
    public WeiboOAuthView(Context context) {
        super(context);
        initSettings();
    }

    /**
     * Constructor of WeiboOAuthView.
     * 
     * @param context
     *            Interface to global information about an application
     *            environment.
     * @param attrs
     *            AttributeSet from the XML.
     * @param defStyle
     *            Default style.
     * @param javaScriptInterfaces
     *            the Java script interface.
     * @param privateBrowsing
     *            private browsing or not.
     */
    public WeiboOAuthView(Context context, AttributeSet attrs, int defStyle,
            Map<String, Object> javaScriptInterfaces, boolean privateBrowsing) {
        super(context, attrs, defStyle, privateBrowsing);
        initSettings();
    }

    /**
     * Constructor of WeiboOAuthView.
     * 
     * @param context
     *            Interface to global information about an application
     *            environment.
     * @param attrs
     *            AttributeSet from the XML.
     * @param defStyle
     *            Default style.
     */
    public WeiboOAuthView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSettings();
    }

    /**
     * Constructor of WeiboOAuthView.
     * 
     * @param context
     *            Interface to global information about an application
     *            environment.
     * @param attrs
     *            AttributeSet from the XML.
     */
    public WeiboOAuthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    /**
     * Start the OAuth authorization in this view.
     * 
     * @param oauthListener
     *            the WeiboAuthListener.
     */
    public void startAuth(String appKey, String redirectUrl, WeiboAuthListener oauthListener) {
        // The listener and the redirect-watching client are installed before loadUrl, so the very
        // first redirect is already intercepted.
        this.mAuthListener = oauthListener;
        this.mWeiboWebViewClient  = new WeiboWebViewClient(redirectUrl);
        this.setWebViewClient(this.mWeiboWebViewClient );
        // The cookie sync manager is created before the page loads, so login cookies set during
        // the flow have a manager to sync through.
        CookieSyncManager.createInstance(this.getContext());
        
        loadUrl(getAuthUrl(appKey,redirectUrl));
    }

    /**
     * Builds the authorize URL from the key and redirect URL. With response_type "code", a
     * successful login redirects to redirectUrl carrying a code rather than a token. The result
     * is URL_OAUTH2_ACCESS_AUTHORIZE + "?" + the encoded parameters.
     */
    public String getAuthUrl(String appKey, String redirectUrl) {
        WeiboParameters parameters = new WeiboParameters(appKey);
        parameters.put("client_id", appKey);
        parameters.put("redirect_uri", redirectUrl);
        parameters.put("scope", WeiboConstants.SINA_SCOPE);
        parameters.put("response_type", "code");
        parameters.put("version","0030105000");
        parameters.put("packagename", this.getContext().getApplicationContext().getPackageName());
        // key_hash is the signature hash of this app's own package, sent next to packagename.
        parameters.put("key_hash", Utility.getSign(this.getContext(),this.getContext().getApplicationContext().getPackageName()));
        return URL_OAUTH2_ACCESS_AUTHORIZE + "?" + parameters.encodeUrl();
    }
    
    private void initSettings() {
        this.setVerticalScrollBarEnabled(false);  
        this.setHorizontalScrollBarEnabled(false);
        this.requestFocus();

        final WebSettings webSettings = this.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        // LOAD_NO_CACHE makes each authorization attempt fetch the page fresh instead of replaying
        // a cached one.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }
    
    /**
     * Watches navigation for a URL starting with the redirect URL and turns it into a callback on
     * mAuthListener. mAuthListener must already be set, which startAuth does before loading.
     */
    private class WeiboWebViewClient extends WebViewClient {

        private String mRedirectUrl = null;
        public WeiboWebViewClient(String redirectUrl)
        {
            mRedirectUrl = redirectUrl;
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            LogTag.d(TAG, "shouldOverrideUrlLoading");
             return true;

        }
        
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
            LogTag.d(TAG, "onReceivedError");
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            LogTag.d(TAG, "onPageStarted");
            super.onPageStarted(view, url, favicon);
            // The page listener is optional; when it is null, only the redirect check runs.
            if(mClientListener!= null)
            {
                mClientListener.onPageStarted();
            }

            // This is a prefix match, so the redirect URL with any query string appended still
            // counts. Loading is then stopped, so the redirect target page itself is never shown.
            if (url.startsWith(mRedirectUrl)) {
                handleRedirectUrl(view, url, mAuthListener);
                try {
                    view.stopLoading();
                } catch(NullPointerException ne) {
                    LogTag.d("TAG", "Fail to stop, ex:"+ne.toString());
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            LogTag.d(TAG, "onPageFinished");
            super.onPageFinished(view, url);
            if(mClientListener!= null)
            {
                mClientListener.onPageFinished();
            }
        }

        /**
         * Decides from the redirect's parameters: no "error" and no "error_code" means success;
         * "access_denied" means the user cancelled; anything else becomes a WeiboException. It
         * always returns false.
         */
        private boolean handleRedirectUrl(WebView view, String url, WeiboAuthListener listener) {
            Bundle values = Utility.parseUrl(url);
            String error = values.getString("error");
            String error_code = values.getString("error_code");
            if (error == null && error_code == null) {
                listener.onComplete(values);
            } else if ("access_denied".equals(error)) {
                listener.onCancel();
            } else {
                listener.onWeiboException(new WeiboException(error));
            }
            return false;
        }
    }
}
