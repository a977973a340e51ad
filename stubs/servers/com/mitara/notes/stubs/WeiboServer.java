/*
 * Stand-in for the Weibo API (api.weibo.com): the OAuth2 token exchange, posting a status and
 * posting a status with a picture, on 127.0.0.1. It hands out one-time authorization codes (what
 * the sign-in page gives the browser), issues tokens for them, keeps what was posted, and answers
 * refusals in the API's error form {"error":..., "error_code":..., "request":...}.
 */
package com.mitara.notes.stubs;

import com.google.gson.JsonObject;
import com.mitara.notes.share.weibo.WeiboConstants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class WeiboServer {
    private static final int PICTURE_MAX_SIZE = 5 * 1024 * 1024;

    /** One posted status: the token it was posted with, its text and its picture (or null). */
    public static class Status {
        public final String accessToken;
        public final String text;
        public final byte[] picture;

        Status(String accessToken, String text, byte[] picture) {
            this.accessToken = accessToken;
            this.text = text;
            this.picture = picture;
        }
    }

    private final HttpServer mServer;
    private final List<String> mCodes = new CopyOnWriteArrayList<String>();
    private final List<String> mTokens = new CopyOnWriteArrayList<String>();
    private final List<Status> mStatuses = new CopyOnWriteArrayList<Status>();

    private WeiboServer(HttpServer server) {
        mServer = server;
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
    }

    /** Starts on a free port and points notes.weibo.api.base at it. */
    public static WeiboServer start() throws IOException {
        WeiboServer stub = new WeiboServer(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
        stub.mServer.start();
        System.setProperty("notes.weibo.api.base", "http://127.0.0.1:" + stub.mServer.getAddress().getPort());
        return stub;
    }

    public void stop() {
        mServer.stop(0);
        System.clearProperty("notes.weibo.api.base");
    }

    /** A one-time code, as the sign-in page hands it to the redirect after the user agrees. */
    public String grantCode() {
        String code = UUID.randomUUID().toString();
        mCodes.add(code);
        return code;
    }

    public List<String> getAccessTokens() {
        return mTokens;
    }

    public List<Status> getStatuses() {
        return mStatuses;
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, byte[]> params = readParams(exchange);
        JsonObject result;
        if (!"POST".equals(exchange.getRequestMethod())) {
            result = error(path, 10021, "HTTP method is not suported for this request");
        } else if ("/oauth2/access_token".equals(path)) {
            result = accessToken(path, params);
        } else if ("/2/statuses/update.json".equals(path) || "/2/statuses/upload.json".equals(path)) {
            result = postStatus(path, params, path.endsWith("upload.json"));
        } else {
            result = error(path, 10014, "Request api not found");
        }
        byte[] body = result.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(result.has("error_code") ? 400 : 200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private JsonObject accessToken(String path, Map<String, byte[]> params) {
        if (!WeiboConstants.APP_KEY.equals(text(params, "client_id"))
                || !WeiboConstants.APP_SECRET.equals(text(params, "client_secret"))) {
            return error(path, 21324, "invalid_client");
        }
        if (!"authorization_code".equals(text(params, "grant_type"))) {
            return error(path, 21328, "unsupported_grant_type");
        }
        if (!WeiboConstants.REDIRECT_URL.equals(text(params, "redirect_uri"))) {
            return error(path, 21322, "redirect_uri_mismatch");
        }
        if (!mCodes.remove(text(params, "code"))) {
            return error(path, 21325, "invalid_grant");
        }
        String token = "2.00" + UUID.randomUUID().toString().replace("-", "");
        mTokens.add(token);
        JsonObject result = new JsonObject();
        result.addProperty("access_token", token);
        // The stub sends an expires_in but never expires a token: each issued token stays valid
        // until stop, while real Weibo tokens lapse.
        result.addProperty("expires_in", 157679999);
        return result;
    }

    private JsonObject postStatus(String path, Map<String, byte[]> params, boolean withPicture) {
        String token = text(params, "access_token");
        String status = text(params, "status");
        byte[] picture = params.get("pic");
        if (!mTokens.contains(token)) {
            return error(path, 21332, "invalid_access_token");
        }
        if (status == null || status.isEmpty() || (withPicture && picture == null)) {
            return error(path, 10016, "miss required parameter (" + (withPicture && picture == null ? "pic" : "status") + ")");
        }
        if (status.codePointCount(0, status.length()) > 140) {
            return error(path, 20012, "Text too long, please input text less than 140 characters!");
        }
        if (withPicture && picture.length > PICTURE_MAX_SIZE) {
            return error(path, 20006, "Image size too large.");
        }
        mStatuses.add(new Status(token, status, withPicture ? picture : null));
        JsonObject result = new JsonObject();
        // The reply holds only id and text, with id the count of statuses posted so far (1 for the
        // first), whereas the real API answers with a full status object and its own large ids.
        result.addProperty("id", mStatuses.size());
        result.addProperty("text", status);
        return result;
    }

    private static JsonObject error(String path, int code, String message) {
        JsonObject result = new JsonObject();
        result.addProperty("error", message);
        result.addProperty("error_code", code);
        result.addProperty("request", path);
        return result;
    }

    private static String text(Map<String, byte[]> params, String name) {
        byte[] value = params.get(name);
        return value == null ? null : new String(value, StandardCharsets.UTF_8);
    }

    /** The query, then the body as a form or as multipart/form-data. */
    private static Map<String, byte[]> readParams(HttpExchange exchange) throws IOException {
        Map<String, byte[]> params = new HashMap<String, byte[]>();
        readForm(params, exchange.getRequestURI().getRawQuery());
        byte[] body = exchange.getRequestBody().readAllBytes();
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            readMultipart(params, body, contentType.substring(contentType.indexOf("boundary=") + 9));
        } else {
            readForm(params, new String(body, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static void readForm(Map<String, byte[]> params, String form) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            params.put(name, value.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Each part between the boundaries: headers, a blank line, then the value up to CRLF. */
    private static void readMultipart(Map<String, byte[]> params, byte[] body, String boundary) {
        // ISO-8859-1 maps each byte to one char, so the picture's bytes come back unchanged.
        String all = new String(body, StandardCharsets.ISO_8859_1);
        List<String> parts = new ArrayList<String>();
        String delimiter = "--" + boundary;
        int start = all.indexOf(delimiter);
        while (start >= 0) {
            int next = all.indexOf(delimiter, start + delimiter.length());
            if (next < 0) {
                break;
            }
            parts.add(all.substring(start + delimiter.length() + 2, next - 2));
            start = next;
        }
        for (String part : parts) {
            int headersEnd = part.indexOf("\r\n\r\n");
            String headers = part.substring(0, headersEnd);
            int nameStart = headers.indexOf("name=\"") + 6;
            String name = headers.substring(nameStart, headers.indexOf('"', nameStart));
            params.put(name, part.substring(headersEnd + 4).getBytes(StandardCharsets.ISO_8859_1));
        }
    }
}
