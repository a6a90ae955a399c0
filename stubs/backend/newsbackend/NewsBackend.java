/*
 * Stand-in for the app's server, which can't be had here: a small HTTP server on 127.0.0.1 with the
 * endpoints that the app calls, written from the app's request and response classes. Users,
 * their earlier feedback with staff replies and the articles of each category come from a JSON
 * data file (stubs/backend/data.json); sessions, seen articles, sent feedback, images and device
 * tokens are kept in memory while it runs. Every answer is HTTP 200 with the app's envelope:
 * code, error_message and results.
 */
package newsbackend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class NewsBackend {

    /** The port that the app's URL strings (src/main/res/values/strings.xml) name. */
    public static final int PORT = 8765;
    /** How long a login session lasts. */
    public static final long SESSION_LIFETIME_MS = 30 * 60 * 1000L;

    static final class Data {
        List<User> users;
        List<Category> categories;
    }

    static final class User {
        String username;
        String password;
        Set<Long> seen = new HashSet<>();
        List<Feedback> feedback = new ArrayList<>();
        String deviceToken;
    }

    static final class Category {
        int category;
        int version;
        List<Article> articles = new ArrayList<>();
    }

    static final class Article {
        long article_id;
        String article_title;
        String article_body;
        String article_image;
        boolean is_sticky;
    }

    static final class Feedback {
        long id;
        long replyID;
        String feedbackDate;
        String replyDate;
        String feedbackBody;
        String replyBody;
        String feedbackImage;
        String replyImage;
        String replyTitle;
    }

    private static final class Session {
        final User user;
        final long expires;

        Session(User user, long expires) {
            this.user = user;
            this.expires = expires;
        }
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<Integer, Category> categories = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final Map<String, Integer> calls = new HashMap<>();
    private long lastFeedbackId;

    public NewsBackend(Path dataFile) throws IOException {
        Data data = gson.fromJson(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8), Data.class);
        for (User user : data.users) {
            users.put(user.username, user);
            for (Feedback feedback : user.feedback) {
                lastFeedbackId = Math.max(lastFeedbackId, feedback.id);
            }
        }
        for (Category category : data.categories) {
            categories.put(category.category, category);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** How many requests reached this path. */
    public synchronized int calls(String path) {
        return calls.getOrDefault(path, 0);
    }

    /** The user whose live session holds this token, or null. */
    public synchronized String username(String token) {
        Session session = session(token);
        return session == null ? null : session.user.username;
    }

    /** The push device token that this user's app sent, or null. */
    public synchronized String deviceToken(String username) {
        return users.get(username).deviceToken;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body;
            String type = "application/json; charset=utf-8";
            if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("/images/")) {
                synchronized (this) {
                    body = images.get(path.substring(1));
                }
                if (body == null) {
                    exchange.sendResponseHeaders(404, -1);
                    return;
                }
                type = "image/jpeg";
            } else if ("POST".equals(exchange.getRequestMethod())) {
                String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                Object answer;
                synchronized (this) {
                    calls.merge(path, 1, Integer::sum);
                    answer = route(path, request(form));
                }
                if (answer == null) {
                    exchange.sendResponseHeaders(404, -1);
                    return;
                }
                body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
            } else {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }

    /** The JSON of the form field "request", as BaseRequest.getParams sends it; null if absent. */
    private static JsonObject request(String form) {
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && "request".equals(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8))) {
                JsonElement json = JsonParser.parseString(URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                return json.isJsonObject() ? json.getAsJsonObject() : null;
            }
        }
        return null;
    }

    private Object route(String path, JsonObject request) {
        boolean gcm = "/gcm".equals(path);
        if (request == null) {
            return error(400, "BAD_REQUEST", gcm);
        }
        if ("/login".equals(path)) {
            return login(string(request, "username"), string(request, "password"));
        }
        Session session = session(string(request, "token"));
        if (session == null) {
            return error(401, "INVALID_TOKEN", gcm);
        }
        User user = session.user;
        switch (path) {
            case "/init":
                return ok(init(user));
            case "/articles":
                Category category = categories.get(request.has("category") ? request.get("category").getAsInt() : -1);
                return category == null ? error(404, "UNKNOWN_CATEGORY", false) : ok(articles(category, user));
            case "/seen":
                long articleId = request.has("article_id") ? request.get("article_id").getAsLong() : -1;
                if (article(articleId) == null) {
                    return error(404, "UNKNOWN_ARTICLE", false);
                }
                user.seen.add(articleId);
                return ok(null);
            case "/feedback/send":
                return sendFeedback(user, string(request, "text"), string(request, "image"));
            case "/feedback":
                return ok(user.feedback);
            case "/gcm":
                String deviceToken = string(request, "device_token");
                if (deviceToken == null || deviceToken.isEmpty()) {
                    return error(400, "MISSING_DEVICE_TOKEN", true);
                }
                user.deviceToken = deviceToken;
                return ok(null);
            default:
                return null;
        }
    }

    private Object login(String username, String password) {
        User user = users.get(username);
        if (user == null || !user.password.equals(password)) {
            return error(401, "INVALID_LOGIN", false);
        }
        dropExpiredSessions();
        for (Session session : sessions.values()) {
            if (session.user == user) {
                return error(401, "ALREADY_LOGGED_IN", false);
            }
        }
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        sessions.put(token, new Session(user, System.currentTimeMillis() + SESSION_LIFETIME_MS));
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("token", token);
        return ok(result);
    }

    private void dropExpiredSessions() {
        long now = System.currentTimeMillis();
        for (Iterator<Session> it = sessions.values().iterator(); it.hasNext(); ) {
            if (it.next().expires <= now) {
                it.remove();
            }
        }
    }

    private Session session(String token) {
        dropExpiredSessions();
        return token == null ? null : sessions.get(token);
    }

    private Map<String, Object> init(User user) {
        Map<String, Object> result = new LinkedHashMap<>();
        String[] names = {"info", "positions", "offers"};
        for (int i = 0; i < names.length; i++) {
            Category category = categories.get(i + 1);
            int unseen = 0;
            if (category != null) {
                for (Article article : category.articles) {
                    if (!user.seen.contains(article.article_id)) {
                        unseen++;
                    }
                }
            }
            result.put(names[i] + "_unseen", unseen);
            result.put(names[i] + "_version", category == null ? 0 : category.version);
        }
        return result;
    }

    private List<Map<String, Object>> articles(Category category, User user) {
        List<Map<String, Object>> results = new ArrayList<>();
        for (Article article : category.articles) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("article_id", article.article_id);
            item.put("article_title", article.article_title);
            item.put("article_body", article.article_body);
            item.put("article_image", article.article_image);
            item.put("seen", user.seen.contains(article.article_id));
            item.put("is_sticky", article.is_sticky);
            results.add(item);
        }
        return results;
    }

    private Article article(long id) {
        for (Category category : categories.values()) {
            for (Article article : category.articles) {
                if (article.article_id == id) {
                    return article;
                }
            }
        }
        return null;
    }

    private Object sendFeedback(User user, String text, String image) {
        if (text == null || text.trim().isEmpty()) {
            return error(400, "EMPTY_TEXT", false);
        }
        Feedback feedback = new Feedback();
        feedback.id = ++lastFeedbackId;
        feedback.feedbackBody = text;
        feedback.feedbackDate = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        if (image != null && !image.isEmpty()) {
            byte[] bytes;
            try {
                bytes = Base64.getMimeDecoder().decode(image);
            } catch (IllegalArgumentException e) {
                return error(400, "BAD_IMAGE", false);
            }
            feedback.feedbackImage = "images/feedback_" + feedback.id + ".jpg";
            images.put(feedback.feedbackImage, bytes);
        }
        user.feedback.add(feedback);
        return ok(null);
    }

    /** The bytes of an image that the app sent, by the path returned as feedbackImage. */
    public synchronized byte[] image(String path) {
        return images.get(path);
    }

    private static String string(JsonObject json, String name) {
        JsonElement value = json.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static Map<String, Object> ok(Object results) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", 200);
        if (results != null) {
            answer.put("results", results);
        }
        return answer;
    }

    /** GcmResponse reads error_message as one string; the other responses read an array. */
    private static Map<String, Object> error(int code, String message, boolean single) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("error_message", single ? message : new String[]{message});
        return answer;
    }

    /** Starts the backend with the data file given, or stubs/backend/data.json, until stopped. */
    public static void main(String[] args) throws IOException {
        NewsBackend backend = new NewsBackend(Paths.get(args.length > 0 ? args[0] : "stubs/backend/data.json"));
        backend.start();
        System.out.println("backend listening on http://127.0.0.1:" + PORT);
    }
}
