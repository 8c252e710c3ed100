package gameserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game server, which these machines don't have: a small HTTP server on
 * loopback. It answers the app's JSON posts (login, navigate_click, play, pay_result) from
 * stubs/server/data.json, serves the list's images from stubs/server/img, and records the
 * clicks, plays and pay checks it gets. A pay check with an empty order id or token is refused.
 */
public class StubGameServer {
    private static HttpServer server;
    private static JSONObject data;
    public static final List<JSONObject> logins = new ArrayList<>();
    public static final List<JSONObject> clicks = new ArrayList<>();
    public static final List<JSONObject> plays = new ArrayList<>();
    public static final List<JSONObject> payChecks = new ArrayList<>();

    static File dir() {
        return new File(System.getProperty("stub.server.dir", "stubs/server"));
    }

    /** Starts on 127.0.0.1:port with the data file's answers and no records. */
    public static synchronized void start(int port) throws IOException {
        stop();
        data = JSON.parseObject(new String(Files.readAllBytes(new File(dir(), "data.json").toPath()), StandardCharsets.UTF_8));
        logins.clear();
        clicks.clear();
        plays.clear();
        payChecks.clear();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", StubGameServer::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** The config ints the login answers with; a test may change them before the login. */
    public static JSONObject config() {
        return data.getJSONObject("config");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/img/")) {
            File file = new File(new File(dir(), "img"), new File(path).getName());
            if (!file.isFile()) {
                reply(exchange, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
            } else {
                reply(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
            }
            return;
        }
        JSONObject body = JSON.parseObject(read(exchange.getRequestBody()));
        JSONObject answer = new JSONObject();
        answer.put("code", 0);
        synchronized (logins) {
            switch (path) {
                case "/login":
                    logins.add(body);
                    answer.put("data", loginData(exchange));
                    break;
                case "/navigate_click":
                    clicks.add(body);
                    break;
                case "/play":
                    plays.add(body);
                    break;
                case "/pay_result":
                    if (isEmpty(body.getString("orderid")) || isEmpty(body.getString("token"))) {
                        answer.put("code", 1);
                        answer.put("msg", "order id and token are needed");
                    } else {
                        payChecks.add(body);
                    }
                    break;
                default:
                    reply(exchange, 404, "text/plain", "no such call".getBytes(StandardCharsets.UTF_8));
                    return;
            }
        }
        reply(exchange, 200, "application/json", answer.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    /** The data file's config and list, with the list's image paths made into this server's URLs. */
    private static JSONObject loginData(HttpExchange exchange) {
        String base = "http://" + exchange.getLocalAddress().getAddress().getHostAddress() + ":" + exchange.getLocalAddress().getPort();
        JSONObject answer = (JSONObject) data.clone();
        List<JSONObject> list = new ArrayList<>();
        for (Object item : data.getJSONArray("navigate")) {
            JSONObject app = (JSONObject) ((JSONObject) item).clone();
            app.put("pic_url", base + app.getString("pic_url"));
            app.put("banner_cover_url", base + app.getString("banner_cover_url"));
            list.add(app);
        }
        answer.put("navigate", list);
        return answer;
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
