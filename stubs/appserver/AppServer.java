// Stand-in for the app's two servers, config.vendor.example (GET config) and pay.service.example
// (POST feedback): a small HTTPS server run on this machine. The JVM's settings (jdk.net.hosts.file,
// javax.net.ssl.trustStore) point both names at it. It serves the JSON config file it is given and
// validates and keeps each feedback it receives (one JSON line per feedback in a file).
package appserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AppServer {
    public static final String CONFIG_HOST = "config.vendor.example";
    public static final String FEEDBACK_HOST = "pay.service.example";
    public static final String CONFIG_PATH = "/randomnumbergenerator/app/config/getConfig";
    public static final String FEEDBACK_PATH = "/randomnumbergenerator/app/feedback/insert";
    static final int MAX_CONTENT = 1000;

    private final Path configFile;
    private final Path feedbackFile;
    private final HttpsServer server;
    private final ExecutorService executor;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private AppServer(Path configFile, Path feedbackFile, HttpsServer server) {
        this.configFile = configFile;
        this.feedbackFile = feedbackFile;
        this.server = server;
        this.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "app-server");
            t.setDaemon(true);
            return t;
        });
    }

    /** Binds address with the key pair in the PKCS12 keyStore and starts serving. */
    public static AppServer start(InetSocketAddress address, Path keyStore, char[] password,
                                  Path configFile, Path feedbackFile) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStore)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(address, 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        AppServer app = new AppServer(configFile, feedbackFile, https);
        https.createContext("/", app::handle);
        https.setExecutor(app.executor);
        https.start();
        return app;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            String path = ex.getRequestURI().getPath();
            if (CONFIG_HOST.equals(host) && CONFIG_PATH.equals(path)) {
                handleConfig(ex);
            } else if (FEEDBACK_HOST.equals(host) && FEEDBACK_PATH.equals(path)) {
                handleFeedback(ex);
            } else {
                answer(ex, 404, 404, "not found", null);
            }
        } catch (Exception e) {
            answer(ex, 500, 500, "server error: " + e.getMessage(), null);
        } finally {
            ex.close();
        }
    }

    /** GET: ApiResult whose data is the config file's JSON object. */
    private void handleConfig(HttpExchange ex) throws IOException {
        if (!"GET".equals(ex.getRequestMethod())) {
            answer(ex, 405, 405, "method not allowed", null);
            return;
        }
        JsonElement config;
        try {
            config = JsonParser.parseString(new String(Files.readAllBytes(configFile), StandardCharsets.UTF_8));
        } catch (Exception e) {
            answer(ex, 500, 500, "config file unreadable: " + e.getMessage(), null);
            return;
        }
        if (!config.isJsonObject()) {
            answer(ex, 500, 500, "config file is not a JSON object", null);
            return;
        }
        answer(ex, 200, 200, "success", config);
    }

    /** POST form contact, content, deviceInfo: validated, appended to the feedback file. */
    private void handleFeedback(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            answer(ex, 405, 405, "method not allowed", null);
            return;
        }
        Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.US_ASCII));
        String contact = form.getOrDefault("contact", "").trim();
        String content = form.getOrDefault("content", "").trim();
        String deviceInfo = form.getOrDefault("deviceInfo", "").trim();
        String error = null;
        if (content.isEmpty()) {
            error = "反馈内容不能为空";
        } else if (content.length() > MAX_CONTENT) {
            error = "反馈内容不能超过" + MAX_CONTENT + "字";
        }
        if (error != null) {
            answer(ex, 400, 400, error, null);
            return;
        }
        String id = store(contact, content, deviceInfo);
        answer(ex, 200, 200, "success", gson.toJsonTree(id));
    }

    private synchronized String store(String contact, String content, String deviceInfo) throws IOException {
        long count = Files.exists(feedbackFile) ? Files.readAllLines(feedbackFile, StandardCharsets.UTF_8).size() : 0;
        String id = String.valueOf(count + 1);
        JsonObject record = new JsonObject();
        record.addProperty("id", id);
        record.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()));
        record.addProperty("contact", contact);
        record.addProperty("content", content);
        record.addProperty("deviceInfo", deviceInfo);
        Files.write(feedbackFile, (gson.toJson(record) + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        return id;
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            form.put(key, value);
        }
        return form;
    }

    /** Writes an ApiResult {code, message, data} as JSON with the HTTP status. */
    private void answer(HttpExchange ex, int status, int code, String message, JsonElement data) throws IOException {
        JsonObject result = new JsonObject();
        result.addProperty("code", code);
        result.addProperty("message", message);
        if (data != null) result.add("data", data);
        byte[] bytes = gson.toJson(result).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * java appserver.AppServer --config FILE [--feedback FILE] [--keystore FILE] [--storepass PASS]
     * [--bind ADDRESS] [--port N]
     */
    public static void main(String[] args) throws Exception {
        Map<String, String> opt = new HashMap<>();
        opt.put("--feedback", "feedback.jsonl");
        opt.put("--keystore", "target/stub-server/server.p12");
        opt.put("--storepass", "stubserver");
        opt.put("--bind", "127.0.0.1");
        opt.put("--port", "443");
        for (int i = 0; i + 1 < args.length; i += 2) {
            opt.put(args[i], args[i + 1]);
        }
        if (!opt.containsKey("--config")) {
            System.err.println("usage: AppServer --config FILE [--feedback FILE] [--keystore FILE]"
                    + " [--storepass PASS] [--bind ADDRESS] [--port N]");
            System.exit(2);
        }
        InetSocketAddress address = new InetSocketAddress(opt.get("--bind"), Integer.parseInt(opt.get("--port")));
        start(address, Paths.get(opt.get("--keystore")), opt.get("--storepass").toCharArray(),
                Paths.get(opt.get("--config")), Paths.get(opt.get("--feedback")));
        System.out.println("serving " + CONFIG_HOST + " and " + FEEDBACK_HOST + " on " + address
                + "; config " + opt.get("--config") + ", feedback stored in " + opt.get("--feedback"));
        Thread.currentThread().join();
    }
}
