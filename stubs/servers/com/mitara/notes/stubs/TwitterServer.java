// Stands in for the Twitter API as twitter4j calls it for login and posting: OAuth 1.0a request
// token, the authorization page (a signed-in user who allows the app), access token,
// statuses/update and statuses/update_with_media. It checks the OAuth 1.0a HMAC-SHA1 signature of
// every call, the tokens it issued and the verifier, and stores each post.
package com.mitara.notes.stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class TwitterServer {

    /**
     * One stored post: its text and, for a post with media, the bytes of the picture.
     */
    public static class Post {
        public final String mText;
        public final byte[] mMedia;

        Post(String text, byte[] media) {
            mText = text;
            mMedia = media;
        }
    }

    private static final Pattern HEADER_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");
    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");

    private HttpServer mServer;
    private String mBase;
    // The registered app, and its owner's own access token as the developer page gives it.
    private final String mConsumerKey = newId();
    private final String mConsumerSecret = newId();
    private final String mOwnerToken = "1-" + newId();
    private final String mOwnerSecret = newId();
    // request token -> {secret, callback, verifier once authorized}
    private final Map<String, String[]> mRequestTokens = new HashMap<String, String[]>();
    // access token -> secret
    private final Map<String, String> mAccessTokens = new HashMap<String, String>();
    private final List<Post> mPosts = Collections.synchronizedList(new ArrayList<Post>());

    /**
     * Binds 127.0.0.1 on a free port and points twitter4j's settings at it.
     */
    public static TwitterServer start() throws IOException {
        final TwitterServer twitter = new TwitterServer();
        twitter.mAccessTokens.put(twitter.mOwnerToken, twitter.mOwnerSecret);
        twitter.mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        twitter.mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    twitter.handle(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        twitter.mServer.start();
        twitter.mBase = "http://127.0.0.1:" + twitter.mServer.getAddress().getPort();
        System.setProperty("twitter4j.restBaseURL", twitter.mBase + "/1.1/");
        System.setProperty("twitter4j.oauth.requestTokenURL", twitter.mBase + "/oauth/request_token");
        System.setProperty("twitter4j.oauth.authorizationURL", twitter.mBase + "/oauth/authorize");
        System.setProperty("twitter4j.oauth.authenticationURL", twitter.mBase + "/oauth/authenticate");
        System.setProperty("twitter4j.oauth.accessTokenURL", twitter.mBase + "/oauth/access_token");
        return twitter;
    }

    public void stop() {
        mServer.stop(0);
    }

    public String getConsumerKey() {
        return mConsumerKey;
    }

    public String getConsumerSecret() {
        return mConsumerSecret;
    }

    public String getOwnerToken() {
        return mOwnerToken;
    }

    public String getOwnerSecret() {
        return mOwnerSecret;
    }

    public List<Post> getPosts() {
        return mPosts;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/oauth/authorize")) {
            String[] request = mRequestTokens.get(query(exchange).get("oauth_token"));
            if (request == null || request[2] != null) {
                redirect(exchange, mBase + "/login/error");
                return;
            }
            // Any pending request token is approved at once and sent straight to its callback,
            // whereas Twitter first shows a sign-in and authorize page where the user must choose
            // to allow the app.
            request[2] = newId();
            redirect(exchange, request[1] + "?oauth_token=" + query(exchange).get("oauth_token")
                    + "&oauth_verifier=" + request[2]);
            return;
        }
        if (path.equals("/login/error")) {
            reply(exchange, 200, "text/html", "<html><body>Login error</body></html>");
            return;
        }
        if (!exchange.getRequestMethod().equals("POST")) {
            error(exchange, 404, 34, "Sorry, that page does not exist.");
            return;
        }

        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = exchange.getRequestBody().readAllBytes();
        Map<String, byte[]> parts = new HashMap<String, byte[]>();
        List<String[]> signed = new ArrayList<String[]>();
        Map<String, String> params = new HashMap<String, String>();
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        Matcher m = HEADER_PARAM.matcher(authorization == null ? "" : authorization);
        while (m.find()) {
            signed.add(new String[]{m.group(1), URLDecoder.decode(m.group(2), "UTF-8")});
        }
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            parts = multipart(body, contentType.substring(contentType.indexOf("boundary=") + 9));
        } else {
            signed.addAll(form(new String(body, "UTF-8")));
        }
        signed.addAll(form(exchange.getRequestURI().getRawQuery()));
        for (String[] p : signed) {
            params.put(p[0], p[1]);
        }
        // Only the consumer key here and the signature below are checked, whereas Twitter also
        // refuses a call whose oauth_timestamp is too far from its own clock; this stub ignores
        // the timestamp.
        if (!mConsumerKey.equals(params.get("oauth_consumer_key"))) {
            error(exchange, 401, 32, "Could not authenticate you.");
            return;
        }

        if (path.equals("/oauth/request_token")) {
            if (!signatureMatches(exchange, signed, "") || params.get("oauth_callback") == null) {
                error(exchange, 401, 32, "Could not authenticate you.");
                return;
            }
            String token = newId();
            String secret = newId();
            mRequestTokens.put(token, new String[]{secret, params.get("oauth_callback"), null});
            reply(exchange, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + secret
                    + "&oauth_callback_confirmed=true");
        } else if (path.equals("/oauth/access_token")) {
            String[] request = mRequestTokens.get(params.get("oauth_token"));
            if (request == null || !signatureMatches(exchange, signed, request[0])
                    || request[2] == null || !request[2].equals(params.get("oauth_verifier"))) {
                error(exchange, 401, 89, "Invalid or expired token.");
                return;
            }
            mRequestTokens.remove(params.get("oauth_token"));
            String token = "1-" + newId();
            String secret = newId();
            mAccessTokens.put(token, secret);
            // The user id and screen name are fixed in this stub, whereas Twitter returns those of
            // the account that signed in.
            reply(exchange, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + secret
                    + "&user_id=1&screen_name=notes_user");
        } else if (path.equals("/1.1/statuses/update.json") || path.equals("/1.1/statuses/update_with_media.json")) {
            String secret = mAccessTokens.get(params.get("oauth_token"));
            if (secret == null) {
                error(exchange, 401, 89, "Invalid or expired token.");
                return;
            }
            if (!signatureMatches(exchange, signed, secret)) {
                error(exchange, 401, 32, "Could not authenticate you.");
                return;
            }
            boolean withMedia = path.endsWith("update_with_media.json");
            String text = withMedia ? (parts.containsKey("status") ? new String(parts.get("status"), "UTF-8") : null)
                    : params.get("status");
            byte[] media = parts.get("media[]");
            if (text == null || text.isEmpty() || (withMedia && media == null)) {
                error(exchange, 403, 170, "Missing required parameter.");
                return;
            }
            mPosts.add(new Post(text, media));
            Map<String, Object> status = new LinkedHashMap<String, Object>();
            // The id is just the count of stored posts, and the reply carries only id, id_str and
            // text, whereas Twitter gives a large 64-bit id and a full tweet object with fields
            // such as created_at and user.
            status.put("id", mPosts.size());
            status.put("id_str", "" + mPosts.size());
            status.put("text", text);
            reply(exchange, 200, "application/json", new Gson().toJson(status));
        } else {
            error(exchange, 404, 34, "Sorry, that page does not exist.");
        }
    }

    /**
     * HMAC-SHA1 over the method, the address and the sorted parameters, keyed with the consumer
     * secret and the token's secret.
     */
    private boolean signatureMatches(HttpExchange exchange, List<String[]> params, String tokenSecret) {
        try {
            List<String[]> sorted = new ArrayList<String[]>();
            String signature = null;
            for (String[] p : params) {
                if (p[0].equals("oauth_signature")) {
                    signature = p[1];
                } else if (!p[0].equals("realm")) {
                    sorted.add(new String[]{encode(p[0]), encode(p[1])});
                }
            }
            Collections.sort(sorted, new Comparator<String[]>() {
                @Override
                public int compare(String[] a, String[] b) {
                    int byName = a[0].compareTo(b[0]);
                    return byName != 0 ? byName : a[1].compareTo(b[1]);
                }
            });
            StringBuilder normalized = new StringBuilder();
            for (String[] p : sorted) {
                normalized.append(normalized.length() == 0 ? "" : "&").append(p[0]).append('=').append(p[1]);
            }
            String base = exchange.getRequestMethod() + "&" + encode(mBase + exchange.getRequestURI().getPath())
                    + "&" + encode(normalized.toString());
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec((encode(mConsumerSecret) + "&" + encode(tokenSecret)).getBytes("UTF-8"),
                    "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes("UTF-8"))).equals(signature);
        } catch (Exception e) {
            return false;
        }
    }

    private static Map<String, byte[]> multipart(byte[] body, String boundary) throws IOException {
        Map<String, byte[]> parts = new HashMap<String, byte[]>();
        String all = new String(body, "ISO-8859-1");
        for (String part : all.split(Pattern.quote("--" + boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = PART_NAME.matcher(part);
            if (head > 0 && name.find() && name.start() < head) {
                parts.put(name.group(1), part.substring(head + 4, part.length() - 2).getBytes("ISO-8859-1"));
            }
        }
        return parts;
    }

    private static List<String[]> form(String encoded) throws IOException {
        List<String[]> params = new ArrayList<String[]>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                params.add(new String[]{URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8")});
            }
        }
        return params;
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        for (String[] p : form(exchange.getRequestURI().getRawQuery())) {
            query.put(p[0], p[1]);
        }
        return query;
    }

    private static String encode(String value) throws IOException {
        return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }


    private static void redirect(HttpExchange exchange, String location) throws IOException {
        exchange.getResponseHeaders().set("Location", location);
        exchange.sendResponseHeaders(302, -1);
    }

    private static void error(HttpExchange exchange, int status, int code, String message) throws IOException {
        reply(exchange, status, "application/json",
                "{\"errors\":[{\"code\":" + code + ",\"message\":\"" + message + "\"}]}");
    }

    private static void reply(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }
}
