/*
 * Stand-in for the web-page share service, which the app reaches at the setting
 * notes.webpage.base. POST /webpage/upload, /webpage/publish and /webpage/cancel take JSON and need
 * a ticket the account host gave out (addTicket) in the "ticket" header; GET /p/<id> serves a page
 * once it is published and until it is cancelled.
 */
package com.mitara.notes.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class WebPageServer {

    public static class Page {
        public String title;
        public String content;
        public int markdown;
        public Map<String, byte[]> images = new LinkedHashMap<String, byte[]>();
        /** uploaded, published or cancelled */
        public String state = "uploaded";
    }

    private final HttpServer mServer;
    private final Set<String> mTickets = Collections.synchronizedSet(new HashSet<String>());
    private final Map<String, Page> mPages = Collections.synchronizedMap(new LinkedHashMap<String, Page>());
    private int mNextId = 1;

    private WebPageServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/webpage/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                handleAction(exchange);
            }
        });
        mServer.createContext("/p/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Page page = mPages.get(exchange.getRequestURI().getPath().substring(3));
                if (page == null || !"published".equals(page.state)) {
                    answer(exchange, 404, "text/plain", "no such page");
                } else {
                    answer(exchange, 200, "text/html", "<html><head><title>" + escape(page.title)
                            + "</title></head><body><h1>" + escape(page.title) + "</h1><pre>"
                            + escape(page.content) + "</pre></body></html>");
                }
            }
        });
    }

    /** Starts on 127.0.0.1 at a free port and points the app's setting at it. */
    public static WebPageServer start() throws IOException {
        WebPageServer server = new WebPageServer();
        server.mServer.start();
        System.setProperty("notes.webpage.base", server.getBase());
        return server;
    }

    public void stop() {
        mServer.stop(0);
    }

    public String getBase() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /** A ticket the account host gave out; requests with any other are refused. */
    public void addTicket(String ticket) {
        mTickets.add(ticket);
    }

    /** The uploaded pages by id, in upload order. */
    public Map<String, Page> getPages() {
        return mPages;
    }

    private void handleAction(HttpExchange exchange) throws IOException {
        String action = exchange.getRequestURI().getPath().substring("/webpage/".length());
        JsonObject body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(),
                "UTF-8")).getAsJsonObject();
        if (!"POST".equals(exchange.getRequestMethod())
                || !mTickets.contains(exchange.getRequestHeaders().getFirst("ticket"))) {
            answerError(exchange, 401, "Your sign-in has expired, please sign in again.");
            return;
        }
        String id;
        if ("upload".equals(action)) {
            Page page = new Page();
            page.title = body.get("title").getAsString();
            page.content = body.get("content").getAsString();
            page.markdown = body.get("markdown").getAsInt();
            for (JsonElement element : body.getAsJsonArray("images")) {
                JsonObject image = element.getAsJsonObject();
                page.images.put(image.get("name").getAsString(),
                        Base64.getDecoder().decode(image.get("data").getAsString()));
            }
            synchronized (mPages) {
                id = String.valueOf(mNextId++);
                mPages.put(id, page);
            }
        } else if ("publish".equals(action) || "cancel".equals(action)) {
            id = body.get("id").getAsString();
            Page page = mPages.get(id);
            if (page == null) {
                answerError(exchange, 404, "No such page.");
                return;
            }
            page.state = "publish".equals(action) ? "published" : "cancelled";
        } else {
            answerError(exchange, 404, "No such action.");
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("id", id);
        data.addProperty("url", getBase() + "/p/" + id);
        JsonObject result = new JsonObject();
        result.add("data", data);
        answer(exchange, 200, "application/json", result.toString());
    }

    private static void answerError(HttpExchange exchange, int code, String message)
            throws IOException {
        JsonObject errInfo = new JsonObject();
        errInfo.addProperty("errString", message);
        JsonObject result = new JsonObject();
        result.add("errInfo", errInfo);
        answer(exchange, code, "application/json", result.toString());
    }

    private static void answer(HttpExchange exchange, int code, String type, String text)
            throws IOException {
        byte[] bytes = text.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
