/*
 * Stand-in for the cabinet's HTTP server and the reagent QR pages, which cannot be had here: a
 * small server on this machine. It answers the app's ApiService calls in the ApiResponse envelope
 * (errcode "0" on success), keeps the records and open records it is sent, serves update.json and
 * the update package, and serves one reagent page per code (the page form JsoupUtils reads), all
 * from the data file it is given (see data.json beside this file).
 */
package cabinetserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class CabinetServer {

    private final HttpServer server;
    private final File dataFile;
    private final JSONObject data;

    /** 收到的存取记录 */
    public final List<JSONObject> records = new CopyOnWriteArrayList<>();
    /** 收到的开门记录 */
    public final List<JSONObject> openRecords = new CopyOnWriteArrayList<>();
    /** 每台设备最后一次心跳的时间 */
    public final Map<String, Long> heartbeats = new ConcurrentHashMap<>();
    /** 每台设备最后一次上报的环境参数 */
    public final Map<String, JSONObject> environments = new ConcurrentHashMap<>();

    public CabinetServer(int port, File dataFile) throws IOException {
        this.dataFile = dataFile;
        this.data = JSON.parseObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host"));
            String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
            if (host.startsWith("qr.example")) {
                servePage(exchange, path.substring(1));
                return;
            }
            // the app keeps the default base path /netcabinet/ in front of every call
            String call = path.startsWith("/netcabinet/") ? path.substring("/netcabinet".length()) : path;
            String[] parts = call.substring(1).split("/");
            String method = exchange.getRequestMethod();
            if (call.equals("/update.json")) {
                send(exchange, 200, "application/json", data.getJSONObject("update").toJSONString());
            } else if (call.equals("/" + data.getJSONObject("update").getString("url"))) {
                File apk = new File(dataFile.getParentFile(), data.getJSONObject("update").getString("url"));
                send(exchange, 200, "application/vnd.android.package-archive", Files.readAllBytes(apk.toPath()));
            } else if (call.startsWith("/device/heartbeat/") && parts.length == 3) {
                heartbeats.put(parts[2], System.currentTimeMillis());
                answer(exchange, null);
            } else if (call.startsWith("/log/add/") && parts.length == 3 && "PUT".equals(method)) {
                for (Object record : JSON.parseArray(body(exchange))) {
                    records.add((JSONObject) record);
                }
                answer(exchange, records.size());
            } else if (call.startsWith("/openlog/add/") && parts.length == 3 && "PUT".equals(method)) {
                for (Object record : JSON.parseArray(body(exchange))) {
                    openRecords.add((JSONObject) record);
                }
                answer(exchange, openRecords.size());
            } else if (call.startsWith("/device/env/") && parts.length == 3 && "POST".equals(method)) {
                environments.put(parts[2], JSON.parseObject(body(exchange)));
                answer(exchange, null);
            } else if (call.startsWith("/info/") && parts.length == 2) {
                JSONObject reagent = reagent(parts[1]);
                if (reagent == null) {
                    error(exchange, 404, "404", "no reagent " + parts[1]);
                } else {
                    JSONObject info = new JSONObject();
                    for (String key : new String[]{"name", "code", "cas", "spec", "specUnit", "purity"}) {
                        info.put(key, reagent.get(key));
                    }
                    answer(exchange, info);
                }
            } else if (call.equals("/chem/search")) {
                answer(exchange, search(exchange.getRequestURI().getQuery()));
            } else {
                error(exchange, 404, "404", "no such call: " + method + " " + path);
            }
        } catch (RuntimeException e) {
            error(exchange, 400, "400", String.valueOf(e.getMessage()));
        }
    }

    private JSONObject reagent(String code) {
        for (Object item : data.getJSONArray("reagents")) {
            if (code.equals(((JSONObject) item).getString("code"))) {
                return (JSONObject) item;
            }
        }
        return null;
    }

    private JSONArray search(String query) {
        String term = query != null && query.startsWith("term=") ? query.substring(5) : "";
        JSONArray result = new JSONArray();
        for (Object item : data.getJSONArray("reagents")) {
            JSONObject reagent = (JSONObject) item;
            if (reagent.getString("name").contains(term) || reagent.getString("cas").startsWith(term)) {
                JSONObject name = new JSONObject();
                name.put("cn", reagent.getString("name"));
                name.put("en", reagent.getString("en"));
                JSONObject chemical = new JSONObject();
                chemical.put("id", reagent.getString("code"));
                chemical.put("cas", reagent.getString("cas"));
                chemical.put("names", new JSONArray(java.util.Collections.singletonList(name)));
                result.add(chemical);
            }
        }
        return result;
    }

    /** 试剂二维码页面: each value in the element whose id names it */
    private void servePage(HttpExchange exchange, String code) throws IOException {
        JSONObject reagent = reagent(code);
        if (reagent == null) {
            send(exchange, 404, "text/html; charset=utf-8", "<html><body><p>未找到试剂 " + code + "</p></body></html>");
            return;
        }
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><dl>");
        String[][] fields = {{"name", "name"}, {"cas", "cas"}, {"code", "code"}, {"purity", "purity"},
                {"spec", "spec"}, {"spec-unit", "specUnit"}, {"class", "class"}, {"brand", "brand"},
                {"catalog-no", "catalogNo"}, {"packages", "packages"}, {"remains", "remains"}};
        for (String[] field : fields) {
            if (reagent.containsKey(field[1])) {
                html.append("<dt>").append(field[0]).append("</dt><dd id=\"").append(field[0]).append("\">")
                        .append(reagent.getString(field[1])).append("</dd>");
            }
        }
        send(exchange, 200, "text/html; charset=utf-8", html.append("</dl></body></html>").toString());
    }

    private static String body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange exchange, Object payload) throws IOException {
        JSONObject response = new JSONObject();
        response.put("errcode", "0");
        response.put("errmsg", "ok");
        response.put("data", payload);
        send(exchange, 200, "application/json", response.toJSONString());
    }

    private static void error(HttpExchange exchange, int status, String errcode, String errmsg) throws IOException {
        JSONObject response = new JSONObject();
        response.put("errcode", errcode);
        response.put("errmsg", errmsg);
        send(exchange, status, "application/json", response.toJSONString());
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** 独立运行: java cabinetserver.CabinetServer PORT DATA_FILE */
    public static void main(String[] args) throws IOException {
        CabinetServer server = new CabinetServer(Integer.parseInt(args[0]), new File(args[1]));
        server.start();
        System.out.println("cabinet server on 127.0.0.1:" + server.getPort());
    }
}
