/*
 * Shares to Weibo through plain HttpURLConnection calls to the API. doLogin starts
 * WeiboAuthActivity and holds the callback until the host forwards its activity result to
 * onAuthorizeCallBack. The token that requestAccessToken stores decides isLoginSuccess and is read
 * again when sharing. share builds either a form-encoded post to update.json or a multipart post
 * to upload.json, runs it on an AsyncTask and turns any failure into a WeiboException carrying
 * JSON. All requests go through post, which throws a non-200 answer as a WeiboException.
 */
package com.mitara.notes.share.weibo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mitara.notes.share.IShareHelper;
import com.mitara.notes.share.ShareSNSCenter;
import com.mitara.notes.share.weibo.ui.WeiboAuthActivity;
import com.mitara.notes.utils.Constants;
import com.mitara.notes.utils.NotesDebug;
import com.mitara.notes.utils.NotesUtil;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.WeiboParameters;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * IShareHelper for Weibo. Login runs in WeiboAuthActivity, started for result with
 * Constants.REQUEST_CODE_WEIBO_SHARE; the access token it gets is kept in the user preferences.
 * A share posts the text, or the text with the first picture, to the API. A refusal reaches
 * onSharedFailed as a WeiboException whose message is the API's error JSON.
 */
public class WeiboShareHelper implements IShareHelper {
    /**
     * requestAccessToken writes the token under this key in the user preferences, and
     * getAccessToken reads it back.
     */
    private static final String PREF_WEIBO_ACCESS_TOKEN = "pref_weibo_access_token";
    private static final String FORM_TYPE = "application/x-www-form-urlencoded";
    /**
     * Used both in the multipart Content-Type header and between the parts in buildPictureBody, so
     * the two always match.
     */
    private static final String BOUNDARY = "----NotesWeiboBoundary";

    private Activity mActivity;
    private ShareSNSCenter.LoginCallback mLoginCallback;

    public WeiboShareHelper(Activity activity) {
        mActivity = activity;
    }

    @Override
    public boolean isLoginSuccess() {
        // Any non-empty stored token counts as logged in; whether it is still valid shows only
        // when a share is refused.
        return !TextUtils.isEmpty(getAccessToken(mActivity));
    }

    @Override
    public void doLogin(ShareSNSCenter.LoginCallback loginCallback, boolean justLogin) {
        // The callback fires once the host activity forwards its result to onAuthorizeCallBack.
        mLoginCallback = loginCallback;
        mActivity.startActivityForResult(new Intent(mActivity, WeiboAuthActivity.class),
                Constants.REQUEST_CODE_WEIBO_SHARE);
    }

    @Override
    public void destroyShareContent() {
    }

    @Override
    public void share(final ShareSNSCenter.ShareContent shareContent,
            final ShareSNSCenter.ShareResultCallback resultCallback) {
        // The token is read on the calling thread when share is called; a login that finishes
        // later does not change this request.
        final String token = getAccessToken(mActivity);
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                // With no pictures the text goes to update.json; otherwise it goes to upload.json,
                // and only the first path is sent even if more were added.
                String path = shareContent.getPicPathStrings().isEmpty() ? "/2/statuses/update.json"
                        : "/2/statuses/upload.json";
                try {
                    if (shareContent.getPicPathStrings().isEmpty()) {
                        WeiboParameters parameters = new WeiboParameters(WeiboConstants.APP_KEY);
                        parameters.put("access_token", token);
                        parameters.put("status", shareContent.getTextContent());
                        post(path, FORM_TYPE, parameters.encodeUrl().getBytes("UTF-8"));
                    } else {
                        post(path, "multipart/form-data; boundary=" + BOUNDARY, buildPictureBody(token,
                                shareContent.getTextContent(), shareContent.getPicPathStrings().get(0)));
                    }
                    return null;
                } catch (WeiboException e) {
                    // A WeiboException from post carries the API's error body, which is passed on
                    // unchanged as the message.
                    return e.getMessage();
                } catch (IOException e) {
                    // Not answered by the API: the same JSON form, without an error code.
                    JsonObject error = new JsonObject();
                    // Example: a timeout while posting text gives
                    // {"error":"java.net.SocketTimeoutException:
                    // ...","request":"/2/statuses/update.json"}.
                    error.addProperty("error", e.toString());
                    error.addProperty("request", path);
                    return error.toString();
                }
            }

            @Override
            protected void onPostExecute(String error) {
                if (error == null) {
                    resultCallback.onSharedSuccess();
                } else {
                    // onPostExecute runs on the main thread, so the callback may touch views.
                    resultCallback.onSharedFailed(new WeiboException(error));
                }
            }
        }.execute();
    }

    @Override
    public void onAuthorizeCallBack(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored, so the host may forward every result; mLoginCallback
        // stays set and fires again on a later Weibo result.
        if (requestCode == Constants.REQUEST_CODE_WEIBO_SHARE && mLoginCallback != null) {
            // Only RESULT_OK counts as success; any other code, RESULT_CANCELED included, reports
            // false.
            mLoginCallback.onLoginFinished(resultCode == Activity.RESULT_OK);
        }
    }

    /**
     * Exchanges the authorization code for an access token at the API and stores it. Call it off
     * the main thread.
     */
    public static boolean requestAccessToken(Context context, String code) {
        WeiboParameters parameters = new WeiboParameters(WeiboConstants.APP_KEY);
        parameters.put("client_id", WeiboConstants.APP_KEY);
        parameters.put("client_secret", WeiboConstants.APP_SECRET);
        parameters.put("grant_type", "authorization_code");
        parameters.put("code", code);
        parameters.put("redirect_uri", WeiboConstants.REDIRECT_URL);
        try {
            String answer = post("/oauth2/access_token", FORM_TYPE, parameters.encodeUrl().getBytes("UTF-8"));
            // Only access_token is read from the answer; any other fields are ignored.
            String token = new Gson().fromJson(answer, JsonObject.class).get("access_token").getAsString();
            context.getSharedPreferences(Constants.PrefKeys.USER_SHARED_PREFERENCE, Context.MODE_PRIVATE)
                    .edit().putString(PREF_WEIBO_ACCESS_TOKEN, token).commit();
            return true;
        } catch (WeiboException e) {
            NotesDebug.e("Weibo access token refused: " + e.getMessage());
        } catch (IOException e) {
            NotesDebug.error("Weibo access token request failed", e);
        }
        return false;
    }

    private static String getAccessToken(Context context) {
        return context.getSharedPreferences(Constants.PrefKeys.USER_SHARED_PREFERENCE,
                Context.MODE_PRIVATE).getString(PREF_WEIBO_ACCESS_TOKEN, null);
    }

    /**
     * Posts body to the API path and gives the answer; an answer other than 200 is thrown as a
     * WeiboException carrying the answer.
     */
    private static String post(String path, String contentType, byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(WeiboConstants.getApiBase() + path)
                .openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            // Any code other than 200, other 2xx codes included, is treated as a refusal and
            // thrown with the error stream's text.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new WeiboException(readAll(connection.getErrorStream()));
            }
            return readAll(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] buildPictureBody(String token, String status, String picPath) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeField(out, "access_token", token);
        writeField(out, "status", status);
        // The picture part comes after the text fields, uses the file's own name as filename and
        // is always labelled image/png.
        out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"pic\"; filename=\""
                + new File(picPath).getName() + "\"\r\nContent-Type: image/png\r\n\r\n").getBytes("UTF-8"));
        out.write(NotesUtil.readStream(new FileInputStream(picPath)));
        // The closing delimiter ends with two extra dashes, which marks the last part as
        // multipart/form-data requires.
        out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        return out.toByteArray();
    }

    private static void writeField(OutputStream out, String name, String value) throws IOException {
        // Each field is a delimiter line, its disposition header, a blank line and then the value,
        // written as UTF-8 without escaping.
        out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n\r\n"
                + value + "\r\n").getBytes("UTF-8"));
    }

    private static String readAll(InputStream in) throws IOException {
        return new String(NotesUtil.readStream(in), "UTF-8");
    }
}
