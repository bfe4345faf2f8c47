// Stands in for the app's backend (README, "The backend and its replacement"): a stub server for tests and local runs.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the app's backend, which cannot be had: a small HTTP server (JDK httpserver + Gson) that answers
 * every endpoint the app calls from its own in-memory state, seeded from stubs/server/data
 * (property stub.data). The app reaches it through the system property cm.server, which replaces the scheme,
 * host and port of every URL, so requests arrive as {@code /router/get/android/360/1.1.2?msg=/Service.svc/method/...}.
 * SMS is a device here: {@link #smsCode} reads the code issued; top-up is a payment service: only
 * {@link #credit} puts money into an account. Start in-process with {@link #start(int)} or alone with main.
 */
public class StubServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final State state;
    private final Api api;

    private StubServer(int port) throws IOException {
        state = new State(System.getProperty("stub.data", "stubs/server/data"));
        api = new Api(state);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts a server on the port (0 = a free one). */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("stub server cannot listen on " + port, e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println(s.baseUrl());
    }

    // ---------------- test hooks ----------------

    /** The last SMS code issued to this phone (any purpose), or null. */
    public String smsCode(String phone) {
        synchronized (state) { return state.lastCode.get(phone); }
    }

    /** A registered user, as the register call makes one (the password as the app sends it: its MD5). */
    public State.User addUser(String loginName, String phone, String md5Password) {
        synchronized (state) { return state.register(loginName, md5Password, phone); }
    }

    /** Top-up stand-in: the only way money enters an account. */
    public void credit(String loginName, double amount) {
        synchronized (state) {
            State.User u = state.byName(loginName);
            if (u == null) throw new IllegalArgumentException("no user " + loginName);
            u.balance = State.r(u.balance + amount, 2);
            state.addDeal(u, "charge", null, amount, 0);
        }
    }

    /** Moves the server's clock (GetSystemTime, product status, code expiry, repayments). */
    public void advanceClock(long millis) {
        synchronized (state) { state.clockOffset += millis; }
    }

    public State state() { return state; }

    public State.User user(String loginName) {
        synchronized (state) { return state.byName(loginName); }
    }

    public State.Product product(String code) {
        synchronized (state) { return state.products.get(code); }
    }

    /** A product's status by the server's clock. */
    public String status(String code) {
        synchronized (state) { return state.status(state.products.get(code)); }
    }

    public List<State.Card> cards(String loginName) { return new ArrayList<>(user(loginName).cards); }

    public List<String> favourites(String loginName) { return new ArrayList<>(user(loginName).favourites); }

    public List<State.Order> orders(String loginName) {
        synchronized (state) { return state.ordersOf(state.byName(loginName)); }
    }

    // ---------------- HTTP ----------------

    private void serve(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getRawPath(), query = uri.getRawQuery();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (path.startsWith("/img/")) {
                send(ex, "image/png", PNG);
                return;
            }
            if (path.startsWith("/h/")) {
                String html = "<html><head><meta charset=\"utf-8\"><title>" + decode(path) + "</title></head><body><p>"
                        + decode(path) + "</p></body></html>";
                send(ex, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                return;
            }
            String msg = query != null && query.startsWith("msg=") ? decode(query.substring(4)) : decode(path);
            String method;
            List<String> params = new ArrayList<>();
            if (path.startsWith("/router/I")) {   // REST style: /user/.../send?userId=..&phone=..
                int q = msg.indexOf('?');
                method = "I" + (q < 0 ? msg : msg.substring(0, q));
                Map<String, String> kv = new HashMap<>();
                if (q >= 0) for (String pair : msg.substring(q + 1).split("&")) {
                    int e = pair.indexOf('=');
                    if (e > 0) kv.put(pair.substring(0, e), pair.substring(e + 1));
                }
                for (String k : new String[]{"userId", "phone", "validateCode", "payPwd"}) params.add(kv.getOrDefault(k, ""));
            } else {
                String[] seg = msg.split("/", -1);
                method = (seg.length > 1 ? seg[1] : "") + "/" + (seg.length > 2 ? seg[2] : "");
                params.addAll(Arrays.asList(seg).subList(Math.min(3, seg.length), seg.length));
            }
            Map<String, Object> reply = new LinkedHashMap<>();
            synchronized (state) {
                String host = ex.getRequestHeaders().getFirst("Host");
                api.base = host != null ? "http://" + host : baseUrl();
                state.settle();
                Object data = null;
                String st = "1", err = "";
                try {
                    data = api.handle(method, params, body);
                } catch (Api.Fail f) {
                    st = f.state;
                    err = f.getMessage();
                }
                reply.put("state", st);
                reply.put("errorInfo", err);
                if (method.endsWith("/getTheBestProduct")) reply.put("errodInfo", err);
                reply.put("versionCode", "1.1.2");
                reply.put("data", data);
            }
            send(ex, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("state", "-1");
            reply.put("errorInfo", "服务器错误");
            reply.put("data", null);
            send(ex, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** %XX as UTF-8; '+' stays literal, as the app sends it. */
    static String decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < b.length; i++) {
            if (b[i] == '%' && i + 2 < b.length && Character.digit(b[i + 1], 16) >= 0 && Character.digit(b[i + 2], 16) >= 0) {
                out.write(Character.digit(b[i + 1], 16) * 16 + Character.digit(b[i + 2], 16));
                i += 2;
            } else {
                out.write(b[i]);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
