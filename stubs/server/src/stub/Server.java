// Stands in for the app's backend (all the app.* / www.* hosts): one local HTTP/HTTPS server that answers
// the endpoints the app calls from an in-memory store seeded from data/seed.json.
package stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class Server {

    /** One call: method, path, the merged query/form parameters and the user-token header. */
    public static class Request {
        public String method;
        public String path;
        public Map<String, String> p = new LinkedHashMap<>();
        public String token;

        public String s(String key) {
            String v = p.get(key);
            return v == null ? "" : v;
        }

        public int i(String key) {
            try {
                return (int) Double.parseDouble(p.get(key).trim());
            } catch (Exception e) {
                return 0;
            }
        }

        /** page number from pn/pageno/paramInt2/... (absent or 0 means 1) */
        public int page(String key) {
            int n = i(key);
            return n < 1 ? 1 : n;
        }
    }

    /** A route: returns the reply object (sent as JSON), a raw String, or null for 404. */
    public interface Route {
        Object handle(Request r) throws Exception;
    }

    public final Map<String, Route> routes = new HashMap<>();
    /** uploaded images by the path the app GETs them under */
    public final Map<String, byte[]> images = new HashMap<>();
    public final Store store;

    public Server(Store store) {
        this.store = store;
    }

    public void on(String path, Route route) {
        routes.put(path, route);
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        Server s = new Server(Store.load());
        CoreApi.register(s);
        ShopApi.register(s);
        HomeApi.register(s);
        PurApi.register(s);
        MineApi.register(s);
        GoodsApi.register(s);
        ManageApi.register(s);

        HttpHandler handler = s::handle;
        // args[1]: the loopback address to listen on (127.0.0.1 unless a run asks for another)
        String address = args.length > 1 ? args[1] : "127.0.0.1";
        HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 50);
        http.createContext("/", handler);
        http.setExecutor(Executors.newFixedThreadPool(8));
        http.start();

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[0])) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", handler);
        https.setExecutor(Executors.newFixedThreadPool(8));
        https.start();
        System.out.println("stub server listening on " + address + ":80 and :443");
    }

    void handle(HttpExchange ex) {
        try {
            Request r = new Request();
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getPath();
            r.token = ex.getRequestHeaders().getFirst("user-token");
            parse(ex.getRequestURI().getRawQuery(), r.p);
            byte[] body = ex.getRequestBody().readAllBytes();
            if (body.length > 0) {
                String text = new String(body, StandardCharsets.UTF_8);
                if (text.trim().startsWith("{")) {
                    JSONObject o = JSON.parseObject(text);
                    for (String k : o.keySet()) {
                        r.p.put(k, o.getString(k));
                    }
                } else {
                    parse(text, r.p);
                }
            }
            String lower = r.path.toLowerCase();
            if ("GET".equals(r.method) && lower.endsWith(".html")) {
                page(ex, r.path);
                return;
            }
            if ("GET".equals(r.method) && (lower.endsWith(".jpg") || lower.endsWith(".jpeg")
                    || lower.endsWith(".png") || lower.endsWith(".gif"))) {
                image(ex, r.path);
                return;
            }
            Route route = routes.get(r.path);
            Object reply = null;
            if (route != null) {
                synchronized (store) {
                    reply = route.handle(r);
                }
            }
            if (reply == null) {
                notFound(ex);
            } else {
                String text = reply instanceof String ? (String) reply : JSON.toJSONString(reply);
                send(ex, 200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Throwable e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    /** query string or x-www-form-urlencoded body (UTF-8) into the map */
    static void parse(String text, Map<String, String> p) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(decode(k), decode(v));
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            // a raw (not encoded) value such as an unencoded keyword: keep it as it came
            return s;
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] bytes) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    static void notFound(HttpExchange ex) throws Exception {
        send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    void image(HttpExchange ex, String path) throws Exception {
        byte[] bytes;
        synchronized (store) {
            bytes = images.get(path);
        }
        String lower = path.toLowerCase();
        String type = lower.endsWith(".png") ? "png" : lower.endsWith(".gif") ? "gif" : "jpeg";
        if (bytes == null) {
            String name = path.substring(path.lastIndexOf('/') + 1);
            if (!store.imageNames.contains(name)) {
                notFound(ex);
                return;
            }
            bytes = path.startsWith("/img/barcode/") ? qr("http://" + name.replace(".png", "") + ".cloth.example/")
                    : solid(name, type.equals("jpeg") ? "jpg" : type);
        }
        send(ex, 200, "image/" + type, bytes);
    }

    /** a web page kept beside the seed data (data/news/1.html answers /news/1.html) */
    void page(HttpExchange ex, String path) throws Exception {
        try (InputStream in = Server.class.getResourceAsStream(path)) {
            if (in == null) {
                notFound(ex);
                return;
            }
            send(ex, 200, "text/html; charset=utf-8", in.readAllBytes());
        }
    }

    /** a shop's QR code (PNG): the address, black modules on white with their quiet zone */
    static byte[] qr(String address) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(address, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < m.getWidth(); x++) {
            for (int y = 0; y < m.getHeight(); y++) {
                img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xffffff);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** a small plain image in a colour taken from the name */
    static byte[] solid(String name, String format) throws Exception {
        BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(name.hashCode() & 0xffffff));
        g.fillRect(0, 0, 120, 120);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return out.toByteArray();
    }

    /**
     * Stores a Base64 image (android.util.Base64 of a JPEG) as "dir/name" under every prefix the app GETs it from,
     * e.g. "/sell/ProductPhoto/Photo/". Returns "dir/name", or "" when no image was sent.
     */
    public String saveImage(String base64, String dir, String name, String... prefixes) {
        if (base64 == null || base64.trim().isEmpty()) {
            return "";
        }
        byte[] bytes = Base64.getDecoder().decode(base64.replace(' ', '+').replaceAll("[\\r\\n\\t]", ""));
        String rel = dir + "/" + name;
        for (String prefix : prefixes) {
            images.put(prefix + rel, bytes);
        }
        return rel;
    }

    /** reply helpers */
    public static JSONObject result(int result) {
        JSONObject o = new JSONObject();
        o.put("result", result);
        return o;
    }

    public static JSONObject codeMsg(int code, String msg) {
        JSONObject o = new JSONObject();
        o.put("code", code);
        o.put("msg", msg);
        return o;
    }
}
