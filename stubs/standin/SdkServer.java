// Stand-in for the SDK's server and the game's CDN (a game's server is not rebuilt here): one small
// HTTP server on 127.0.0.1 that checks each request's sign and keeps accounts, tokens, roles and
// orders in memory, and serves patch files from a folder.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class SdkServer {
    private static final String CDN_ROOT = "/publish/gbcq/";

    private final HttpServer http;
    private final String clientKey;
    private final String googleWebClientId;
    private final File cdnDir;
    /** What check-order answers as "default": 1 sends the player to web pay. */
    public volatile int payDefault;

    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> uids = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> thirdPartyUsers = new HashMap<>();
    private final Map<String, Boolean> ordersPaid = new HashMap<>();
    /** The roles reported through create-role, each the request's parameters. */
    public final List<Map<String, String>> roles = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** The paths of the API requests answered so far, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private int nextId = 1000;

    public SdkServer(int port, String clientKey, String googleWebClientId, int payDefault, File cdnDir) throws IOException {
        this.clientKey = clientKey;
        this.googleWebClientId = googleWebClientId;
        this.payDefault = payDefault;
        this.cdnDir = cdnDir;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                send(exchange, 500, "{\"code\":1,\"msg\":\"" + e + "\"}");
            } finally {
                exchange.close();
            }
        });
    }

    public SdkServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public synchronized boolean isPaid(String order) {
        return Boolean.TRUE.equals(ordersPaid.get(order));
    }

    private void handle(HttpExchange exchange) throws Exception {
        // Through a proxy the request URI is absolute: only its path counts.
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith(CDN_ROOT)) {
            File file = new File(cdnDir, path.substring(CDN_ROOT.length()));
            if (!file.getCanonicalPath().startsWith(cdnDir.getCanonicalPath() + File.separator) || !file.isFile()) {
                send(exchange, 404, "not found");
            } else {
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            return;
        }
        TreeMap<String, String> params = parseForm(read(exchange.getRequestBody()));
        String sign = params.remove("sign");
        JSONObject answer;
        if (sign == null || !sign.equals(sign(params))) {
            answer = fail("sign error");
        } else {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            synchronized (this) {
                requests.add(path.substring(1));
                answer = answer(path.substring(1), params, auth == null ? null : tokens.get(auth.replaceFirst("^Bearer ", "")));
            }
        }
        send(exchange, 200, answer.toString());
    }

    private JSONObject answer(String path, Map<String, String> p, String user) throws JSONException {
        switch (path) {
            case "api/home/init":
                return ok(new JSONObject().put("app_id", p.get("app_id")));
            case "api/home/get-relate-key":
                return ok(new JSONObject().put("googleWebClientId", googleWebClientId == null ? "" : googleWebClientId));
            case "api/user/register":
                if (empty(p.get("username")) || empty(p.get("password"))) {
                    return fail("account and password are required");
                }
                if (passwords.containsKey(p.get("username"))) {
                    return fail("account already exists");
                }
                createAccount(p.get("username"), p.get("password"));
                return ok(new JSONObject().put("user", p.get("username")));
            case "api/oauth/token": {
                String password = passwords.get(p.get("username"));
                if (password == null || !password.equals(p.get("password"))) {
                    return fail("wrong account or password");
                }
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, p.get("username"));
                return ok(new JSONObject().put("access_token", token).put("token_type", "Bearer").put("expires_in", 86400));
            }
            case "api/user/check-auth2-user": {
                if (empty(p.get("openid")) || empty(p.get("access_token")) || empty(p.get("type"))) {
                    return fail("openid, access_token and type are required");
                }
                String key = p.get("type") + ":" + p.get("openid");
                String name = thirdPartyUsers.get(key);
                if (name == null) {
                    name = p.get("type") + "_" + p.get("openid");
                    thirdPartyUsers.put(key, name);
                    createAccount(name, UUID.randomUUID().toString().substring(0, 12));
                }
                return ok(new JSONObject().put("user", name).put("password", passwords.get(name)));
            }
            default:
                break;
        }
        if (user == null) {
            return fail("unauthorized");
        }
        switch (path) {
            case "api/user/verification":
                return ok(new JSONObject().put("uid", uids.get(user)).put("username", user));
            case "api/home/create-role":
                roles.add(new TreeMap<>(p));
                return ok(new JSONObject());
            case "api/user/logout":
                // Only recorded (in requests): the session stays usable, as its callers expect.
                return ok(new JSONObject());
            case "api/third/check-order":
                return ok(new JSONObject().put("default", payDefault));
            case "api/third/create-order": {
                String order = "O" + (nextId++);
                ordersPaid.put(order, false);
                return ok(new JSONObject().put("order", order).put("ext", p.get("ext") == null ? "" : p.get("ext")).put("is_test", "1"));
            }
            case "api/third/verify-order":
                if (!Boolean.FALSE.equals(ordersPaid.get(p.get("order")))) {
                    return fail("unknown or paid order");
                }
                ordersPaid.put(p.get("order"), true);
                return ok(new JSONObject().put("order", p.get("order")));
            default:
                return fail("no such api: " + path);
        }
    }

    private void createAccount(String name, String password) {
        passwords.put(name, password);
        uids.put(name, String.valueOf(nextId++));
    }

    private String sign(TreeMap<String, String> params) throws Exception {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            text.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        text.append("key=").append(clientKey);
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b & 0xFF));
        }
        return hex.toString();
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        return new JSONObject().put("code", 0).put("msg", "ok").put("data", data);
    }

    private static JSONObject fail(String msg) throws JSONException {
        return new JSONObject().put("code", 1).put("msg", msg);
    }

    private static TreeMap<String, String> parseForm(String body) throws IOException {
        TreeMap<String, String> params = new TreeMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toString("UTF-8");
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
    }
}
