/*
 * Stand-in for the app's web service, which can't be had: a small server that does the work of
 * every call the app's remote/ classes make, with its state in memory. The bridges and lock types
 * come from stubs/data, whose pictures it serves. Start it with the port as its argument, and point
 * the app at it with -Dlockapp.webServiceDomain=http://localhost:PORT/web-services/.
 *
 * It also stands in for Twitter's sign-in, which twitter4j reaches through its twitter4j.* system
 * properties (see twitter4jProperties): a request token; the authentication page, which stands for
 * the user's consent and sends the browser on to the app's callback for the screen_name it is
 * given; an access token naming that user; and users/show.json.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebServiceStandIn {

    private static final String DATE = "2014-06-01 12:00:00";

    private static class User {
        String password;
        boolean social;
        int keys;
        String picture = "";
    }

    private final HttpServer mServer;
    private final String mBase;
    private final List<Map<String, Object>> mBridges = new ArrayList<>();
    private final Map<String, Map<String, Object>> mLockTypes = new LinkedHashMap<>();
    private final Map<String, User> mUsers = new HashMap<>();
    private final List<Map<String, Object>> mUsersLocks = new ArrayList<>();
    private final Map<String, byte[]> mPictures = new HashMap<>();
    /** Twitter sign-in: verifier by request token, screen name by verifier and by user id. */
    private final Map<String, String> mVerifiers = new HashMap<>();
    private final Map<String, String> mConsents = new HashMap<>();
    private final List<String> mTwitterUsers = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        WebServiceStandIn server = start(Integer.parseInt(args[0]));
        System.out.println("Web service stand-in at " + server.getBaseUrl() + "web-services/");
    }

    public static WebServiceStandIn start(int port) throws IOException {
        return new WebServiceStandIn(HttpServer.create(new InetSocketAddress("localhost", port), 0));
    }

    private WebServiceStandIn(HttpServer server) throws IOException {
        mServer = server;
        mBase = "http://localhost:" + server.getAddress().getPort() + "/";
        for (String[] row : table("bridges.tsv")) {
            Map<String, Object> bridge = new LinkedHashMap<>();
            bridge.put("id", Integer.parseInt(row[0]));
            bridge.put("name", row[1]);
            bridge.put("location", row[2]);
            bridge.put("description", row[3]);
            bridge.put("image_path", mBase + "images/" + row[4]);
            bridge.put("image_path_for_locks", mBase + "images/" + row[5]);
            bridge.put("created_at", DATE);
            bridge.put("updated_at", DATE);
            mBridges.add(bridge);
        }
        for (String[] row : table("locks.tsv")) {
            Map<String, Object> lock = new LinkedHashMap<>();
            lock.put("id", Integer.parseInt(row[0]));
            lock.put("icon_path", mBase + "images/" + row[1]);
            lock.put("price", Integer.parseInt(row[2]));
            lock.put("is_available", Integer.parseInt(row[3]));
            lock.put("created_at", DATE);
            lock.put("updated_at", DATE);
            mLockTypes.put(row[0], lock);
        }
        server.createContext("/web-services/", this::handleCall);
        server.createContext("/images/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring("/images/".length());
            InputStream in = name.contains("/") ? null : WebServiceStandIn.class.getResourceAsStream("/standin/" + name);
            send(exchange, in == null ? 404 : 200, in == null ? new byte[0] : in.readAllBytes(), "image/png");
        });
        server.createContext("/pictures/", exchange -> {
            byte[] picture;
            synchronized (this) {
                picture = mPictures.get(exchange.getRequestURI().getPath());
            }
            send(exchange, picture == null ? 404 : 200, picture == null ? new byte[0] : picture, "image/jpeg");
        });
        server.createContext("/oauth/", this::handleTwitterSignIn);
        server.createContext("/1.1/users/show.json", exchange -> {
            // Only user_id is read, and no signed request is needed; Twitter's users/show also
            // takes screen_name and requires authentication.
            String userId = (String) query(exchange).get("user_id");
            String name;
            synchronized (this) {
                int index = Integer.parseInt(userId) - 1001;
                name = index >= 0 && index < mTwitterUsers.size() ? mTwitterUsers.get(index) : null;
            }
            if (name == null) {
                send(exchange, 404, new byte[0], "application/json");
                return;
            }
            Map<String, Object> user = new LinkedHashMap<>();
            user.put("id", Long.parseLong(userId));
            user.put("name", name);
            user.put("screen_name", name);
            user.put("profile_image_url", mBase + "images/" + name + "_normal.png");
            user.put("profile_image_url_https", mBase + "images/" + name + "_normal.png");
            send(exchange, 200, json(user).getBytes(StandardCharsets.UTF_8), "application/json");
        });
        server.start();
    }

    /** The system properties that point twitter4j at this server. */
    public Map<String, String> twitter4jProperties() {
        Map<String, String> properties = new LinkedHashMap<>();
        properties.put("twitter4j.oauth.requestTokenURL", mBase + "oauth/request_token");
        properties.put("twitter4j.oauth.authorizationURL", mBase + "oauth/authorize");
        properties.put("twitter4j.oauth.authenticationURL", mBase + "oauth/authenticate");
        properties.put("twitter4j.oauth.accessTokenURL", mBase + "oauth/access_token");
        properties.put("twitter4j.restBaseURL", mBase + "1.1/");
        return properties;
    }

    private void handleTwitterSignIn(HttpExchange exchange) throws IOException {
        String step = exchange.getRequestURI().getPath().substring("/oauth/".length());
        String reply;
        synchronized (this) {
            if (step.equals("request_token")) {
                // Any request gets a token here, without the check of OAuth signature and consumer
                // key that Twitter makes.
                String token = "request" + (mVerifiers.size() + 1);
                mVerifiers.put(token, "verifier" + (mVerifiers.size() + 1));
                reply = "oauth_token=" + token + "&oauth_token_secret=secret-" + token + "&oauth_callback_confirmed=true";
            } else if (step.equals("authenticate")) {
                Map<String, Object> query = query(exchange);
                String verifier = mVerifiers.get(query.get("oauth_token"));
                String screenName = (String) query.get("screen_name");
                if (verifier == null || screenName == null) {
                    send(exchange, 403, new byte[0], "text/plain");
                    return;
                }
                mConsents.put(verifier, screenName);
                exchange.getResponseHeaders().set("Location", "oauth://zenvatecTwitter?oauth_token="
                        + query.get("oauth_token") + "&oauth_verifier=" + verifier);
                send(exchange, 302, new byte[0], "text/plain");
                return;
            } else if (step.equals("access_token")) {
                Object verifier = urlEncoded(new String(exchange.getRequestBody().readAllBytes(),
                        StandardCharsets.UTF_8)).get("oauth_verifier");
                // Only the verifier is looked up: the request token sent with it isn't matched,
                // and the verifier stays usable afterwards. Twitter ties a verifier to its request
                // token and exchanges that token only once.
                String screenName = mConsents.get(verifier);
                if (screenName == null) {
                    send(exchange, 401, new byte[0], "text/plain");
                    return;
                }
                if (!mTwitterUsers.contains(screenName)) {
                    mTwitterUsers.add(screenName);
                }
                int userId = 1001 + mTwitterUsers.indexOf(screenName);
                reply = "oauth_token=" + userId + "-access&oauth_token_secret=secret-access&user_id=" + userId
                        + "&screen_name=" + screenName;
            } else {
                send(exchange, 404, new byte[0], "text/plain");
                return;
            }
        }
        send(exchange, 200, reply.getBytes(StandardCharsets.UTF_8), "text/plain");
    }

    private static Map<String, Object> query(HttpExchange exchange) {
        return urlEncoded(String.valueOf(exchange.getRequestURI().getRawQuery()));
    }

    public String getBaseUrl() {
        return mBase;
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handleCall(HttpExchange exchange) throws IOException {
        String call = exchange.getRequestURI().getPath().substring("/web-services/".length());
        byte[] body = exchange.getRequestBody().readAllBytes();
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, Object> form = contentType != null && contentType.startsWith("multipart/form-data")
                ? multipart(body, contentType) : urlEncoded(new String(body, StandardCharsets.UTF_8), charset(contentType));
        Object answer;
        synchronized (this) {
            answer = answer(call, form);
        }
        if (answer == null) {
            send(exchange, 404, new byte[0], "text/plain");
        } else {
            send(exchange, 200, json(answer).getBytes(StandardCharsets.UTF_8), "application/json");
        }
    }

    /** The reply to one call; null for a call this service doesn't know. */
    private Object answer(String call, Map<String, Object> form) {
        String name = (String) form.get("userName");
        String password = (String) form.get("password");
        User user = name == null ? null : mUsers.get(name);
        switch (call) {
        case "users/create":
            if (name == null || password == null || user != null) {
                return result(false);
            }
            mUsers.put(name, newUser(password, false));
            return result(true);
        case "users/login":
            return result(user != null && !user.social && user.password.equals(password));
        case "users-social/login":
            if (user == null && name != null && password != null) {
                user = newUser(password, true);
                mUsers.put(name, user);
            }
            return result(user != null && user.social && user.password.equals(password));
        default:
            break;
        }
        if (user == null || !user.password.equals(password)) {
            return result(false);
        }
        switch (call) {
        case "users/get-user-data": {
            Map<String, Object> reply = result(true);
            reply.put("keys", user.keys);
            reply.put("profileImagePath", user.picture);
            return reply;
        }
        case "users/set-keys": {
            int keys = Integer.parseInt((String) form.get("keys"));
            if (keys < 0) {
                return result(false);
            }
            user.keys = keys;
            return result(true);
        }
        case "users/upload-picture": {
            String path = "/pictures/" + (mPictures.size() + 1) + ".jpg";
            mPictures.put(path, (byte[]) form.get("profilePicture"));
            user.picture = mBase + path.substring(1);
            Map<String, Object> reply = result(true);
            reply.put("profileImagePath", user.picture);
            return reply;
        }
        case "users/save-social-profile-image-path":
            user.picture = (String) form.get("profileImagePath");
            return result(true);
        case "bridges/all":
            return mBridges;
        case "locks/all":
            return new ArrayList<>(mLockTypes.values());
        case "users-locks/create":
            return createLock(name, form);
        case "users-locks/edit":
            return editLock(name, form);
        case "users-locks/get-user-locks-and-publics":
            return usersLocks(name);
        default:
            return null;
        }
    }

    private Map<String, Object> createLock(String owner, Map<String, Object> form) {
        Map<String, Object> lockType = mLockTypes.get(form.get("lockId"));
        if (lockType == null || bridge(form.get("bridgeId")) == null) {
            return result(false);
        }
        Map<String, Object> lock = new LinkedHashMap<>();
        lock.put("id", mUsersLocks.size() + 1);
        lock.put("user_name", owner);
        lock.put("x_position", Double.parseDouble((String) form.get("xPosition")));
        lock.put("y_position", Double.parseDouble((String) form.get("yPosition")));
        lock.put("created_at", DATE);
        setLockFields(lock, lockType, form);
        mUsersLocks.add(lock);
        return result(true);
    }

    /** Only the caller's own lock changes; its place on the bridge stays. */
    private Map<String, Object> editLock(String owner, Map<String, Object> form) {
        Map<String, Object> lockType = mLockTypes.get(form.get("lockId"));
        for (Map<String, Object> lock : mUsersLocks) {
            if (String.valueOf(lock.get("id")).equals(form.get("userLockId"))) {
                if (lockType == null || !owner.equals(lock.get("user_name"))
                        || bridge(form.get("bridgeId")) == null) {
                    return result(false);
                }
                setLockFields(lock, lockType, form);
                return result(true);
            }
        }
        return result(false);
    }

    private void setLockFields(Map<String, Object> lock, Map<String, Object> lockType, Map<String, Object> form) {
        lock.put("account_name", form.get("accountName"));
        lock.put("love_name", form.get("loveName"));
        lock.put("date", form.get("date"));
        lock.put("message", form.get("message"));
        lock.put("public", Integer.parseInt((String) form.get("public")));
        lock.put("show_author", Integer.parseInt((String) form.get("showAuthor")));
        lock.put("lock_id", lockType.get("id"));
        lock.put("bridge_id", Integer.parseInt((String) form.get("bridgeId")));
        lock.put("icon_path", lockType.get("icon_path"));
        lock.put("updated_at", DATE);
    }

    /** The caller's locks and the other users' public ones, each with its owner's picture. */
    private Map<String, Object> usersLocks(String caller) {
        List<Map<String, Object>> locks = new ArrayList<>();
        for (Map<String, Object> lock : mUsersLocks) {
            if (caller.equals(lock.get("user_name")) || Integer.valueOf(1).equals(lock.get("public"))) {
                Map<String, Object> copy = new LinkedHashMap<>(lock);
                copy.put("profile_image", mUsers.get(lock.get("user_name")).picture);
                locks.add(copy);
            }
        }
        Map<String, Object> reply = result(true);
        reply.put("userLocksAndPublics", locks);
        return reply;
    }

    private Map<String, Object> bridge(Object id) {
        for (Map<String, Object> bridge : mBridges) {
            if (String.valueOf(bridge.get("id")).equals(id)) {
                return bridge;
            }
        }
        return null;
    }

    private static User newUser(String password, boolean social) {
        User user = new User();
        user.password = password;
        user.social = social;
        return user;
    }

    private static Map<String, Object> result(boolean success) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("success", success);
        return reply;
    }

    /** The rows of a tab-separated data file, its heading line left out. */
    private static List<String[]> table(String name) throws IOException {
        List<String[]> rows = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                WebServiceStandIn.class.getResourceAsStream("/standin/" + name), StandardCharsets.UTF_8))) {
            reader.readLine();
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (!line.isEmpty()) {
                    rows.add(line.split("\t"));
                }
            }
        }
        return rows;
    }

    private static Map<String, Object> urlEncoded(String body) {
        return urlEncoded(body, StandardCharsets.UTF_8);
    }

    /** A form's fields, its escapes decoded in the charset it was encoded in. */
    private static Map<String, Object> urlEncoded(String body, Charset charset) {
        Map<String, Object> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), charset),
                        URLDecoder.decode(pair.substring(equals + 1), charset));
            }
        }
        return form;
    }

    /** The charset that a Content-Type declares; ISO-8859-1, HTTP's default, when it declares none. */
    private static Charset charset(String contentType) {
        Matcher declared = Pattern.compile("charset=\"?([^\";]+)", Pattern.CASE_INSENSITIVE)
                .matcher(String.valueOf(contentType));
        return declared.find() ? Charset.forName(declared.group(1).trim()) : StandardCharsets.ISO_8859_1;
    }

    /** The parts of a multipart/form-data body: a file part as its bytes, any other as text. */
    private static Map<String, Object> multipart(byte[] body, String contentType) {
        Map<String, Object> form = new HashMap<>();
        String boundary = "--" + contentType.replaceAll(".*boundary=\"?([^\";]+).*", "$1");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote(boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headersEnd);
            int nameStart = headers.indexOf("name=\"") + 6;
            String name = headers.substring(nameStart, headers.indexOf('"', nameStart));
            byte[] content = part.substring(headersEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            form.put(name, headers.contains("filename=") ? content : new String(content, StandardCharsets.UTF_8));
        }
        return form;
    }

    private static String json(Object value) {
        if (value instanceof Map) {
            StringBuilder out = new StringBuilder("{");
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                out.append(out.length() > 1 ? "," : "").append(json(entry.getKey())).append(':').append(json(entry.getValue()));
            }
            return out.append('}').toString();
        }
        if (value instanceof List) {
            StringBuilder out = new StringBuilder("[");
            for (Object item : (List<?>) value) {
                out.append(out.length() > 1 ? "," : "").append(json(item));
            }
            return out.append(']').toString();
        }
        if (value == null || value instanceof Number || value instanceof Boolean) {
            return String.valueOf(value);
        }
        StringBuilder out = new StringBuilder("\"");
        for (char c : value.toString().toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20 || c > 0x7e) {
                // Non-ASCII characters are escaped too, so the reply reads the same in any charset.
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
