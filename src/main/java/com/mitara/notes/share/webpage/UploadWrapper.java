/*
 * Sends a note to the web-page service as a JSON document and manages the published page. upload
 * reads the ticket on the calling thread and builds the body: title, content, markdown flag, and
 * every image Base64-encoded with its file name. It posts the body on an AsyncTask, parses the
 * answer with Gson and routes it to the handler; the latest upload task is kept so cancel can stop
 * it. publishUrl and cancelUrl post {"id": id} in the background, report nothing back and only log
 * failures. All requests go through post, which also returns the body of error answers.
 */
package com.mitara.notes.share.webpage;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mitara.notes.utils.NotesDebug;
import com.mitara.notes.utils.NotesUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Talks to the web-page service, whose address is the setting notes.webpage.base. Every call is a
 * JSON POST carrying the account's ticket in the "ticket" header: upload (the page and its images)
 * answers a WebpageUploadResult; publish and cancel take the id the upload gave.
 */
public class UploadWrapper {

    public interface OnShareWebPageResonseHandler {
        void onSuccess(WebpageUploadResult result);

        void onFailure(WebpageUploadResult result);

        void onNetWorkFailure(int errCode, String errMsg);
    }

    private static final String DEFAULT_BASE = "https://webpage.notes.mitara.com";

    private ISmartisanAccountManager mAccountManager;
    /**
     * Holds only the latest upload; a second upload replaces it, and cancel then reaches only the
     * newer one.
     */
    private AsyncTask<WebPage, Void, WebpageUploadResult> mUploadTask;

    public UploadWrapper(Context context, ISmartisanAccountManager manager) {
        mAccountManager = manager;
    }

    /**
     * Uploads off the main thread and answers on it, unless cancel() came first: the service's
     * refusal (an errInfo) to onFailure, no answer or no readable one to onNetWorkFailure.
     */
    public void upload(WebPage webPage, final OnShareWebPageResonseHandler handler) {
        // The ticket is read when upload is called, not when the request runs.
        final String ticket = mAccountManager.getTicket();
        mUploadTask = new AsyncTask<WebPage, Void, WebpageUploadResult>() {
            private String mErrMsg;

            @Override
            protected WebpageUploadResult doInBackground(WebPage... params) {
                try {
                    return new Gson().fromJson(post("upload", ticket, buildPage(params[0])),
                            WebpageUploadResult.class);
                } catch (Exception e) {
                    NotesDebug.error("UploadWrapper upload error", e);
                    // Any exception ends here, whether from reading files, the network or Gson
                    // parsing, and its message becomes the onNetWorkFailure text.
                    mErrMsg = e.getMessage();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(WebpageUploadResult result) {
                if (result == null) {
                    // The code is always -1; the message comes from the exception caught in
                    // doInBackground, which finishes before this runs on the main thread.
                    handler.onNetWorkFailure(-1, mErrMsg);
                } else if (result.getErrInfo() != null) {
                    handler.onFailure(result);
                } else {
                    handler.onSuccess(result);
                }
            }
        }.execute(webPage);
    }

    public void publishUrl(String id) {
        sendPageAction("publish", id);
    }

    public void cancelUrl(String id) {
        sendPageAction("cancel", id);
    }

    public void cancel() {
        if (mUploadTask != null) {
            // cancel(true) interrupts the background thread, and AsyncTask then skips
            // onPostExecute, so the handler gets no call at all.
            mUploadTask.cancel(true);
        }
    }

    private void sendPageAction(final String action, String id) {
        final String ticket = mAccountManager.getTicket();
        final JsonObject body = new JsonObject();
        body.addProperty("id", id);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // The answer is discarded, so whether the publish or cancel took effect is
                    // never checked.
                    post(action, ticket, body);
                } catch (IOException e) {
                    NotesDebug.error("UploadWrapper " + action + " error", e);
                }
                return null;
            }
        }.execute();
    }

    private JsonObject buildPage(WebPage webPage) throws IOException {
        JsonObject page = new JsonObject();
        page.addProperty("title", webPage.getTitle());
        page.addProperty("content", webPage.getContent());
        page.addProperty("markdown", webPage.getIsMarkdown());
        JsonArray images = new JsonArray();
        // Each image file is read whole into memory and Base64-encoded, which grows it by about a
        // third: a 3 MB image adds about 4 MB to the body.
        for (String path : webPage.getImgs()) {
            JsonObject image = new JsonObject();
            image.addProperty("name", new File(path).getName());
            image.addProperty("data", Base64.encodeToString(
                    NotesUtil.readStream(new FileInputStream(path)), Base64.NO_WRAP));
            images.add(image);
        }
        page.add("images", images);
        return page;
    }

    /**
     * Posts the body to base/webpage/action and gives back the answer's text, the service's error
     * answers included.
     */
    private static String post(String action, String ticket, JsonObject body) throws IOException {
        // The setting is read on every request, so a change to notes.webpage.base applies from the
        // next call.
        String base = System.getProperty("notes.webpage.base", DEFAULT_BASE);
        HttpURLConnection connection = (HttpURLConnection) new URL(base + "/webpage/" + action)
                .openConnection();
        try {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("ticket", ticket);
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // A code of 400 or above reads the error stream instead, so a refusal comes back as
            // text for Gson to parse rather than as an exception from getInputStream.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream()
                    : connection.getErrorStream();
            return new String(NotesUtil.readStream(in), "UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
