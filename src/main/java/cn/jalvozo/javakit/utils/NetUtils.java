/*
 * Sends one HTTP GET or POST with HttpURLConnection and hands the reply body to a CallBack. A
 * Builder collects the url, form fields and headers. get/post start a thread that calls run, which
 * calls send, which calls request. send turns every exception into null, and run maps null to
 * onFail and any body to onSuccess. send can also be called directly for a blocking request on the
 * current thread.
 */
package cn.jalvozo.javakit.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Small HTTP helper: builder().url(..).add(..).addHeader(..).get(cb) / .post(cb).
 * The request runs on a new background thread and the callback is called on that thread.
 */
public class NetUtils {

    /**
     * Used as both the connect and the read timeout, in milliseconds (10 s each).
     */
    private static final int TIMEOUT = 10000;

    public static Builder builder() {
        return new Builder();
    }

    public interface CallBack {
        void onSuccess(String body);

        void onFail();
    }

    public static class Builder {
        private String url;
        /**
         * LinkedHashMap keeps the fields and headers in insertion order. Adding the same key again
         * replaces the earlier value.
         */
        private final Map<String, String> params = new LinkedHashMap<>();
        private final Map<String, String> headers = new LinkedHashMap<>();

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder add(String key, Object value) {
            // String.valueOf turns a null value into the text "null" rather than skipping the
            // field.
            params.put(key, String.valueOf(value));
            return this;
        }

        public Builder addHeader(String key, String value) {
            headers.put(key, value);
            return this;
        }

        /**
         * GET of the url as given (the added fields are not sent).
         */
        public void get(CallBack callBack) {
            new Thread(() -> run(false, callBack)).start();
        }

        /**
         * POST of the added fields, form-encoded in UTF-8.
         */
        public void post(CallBack callBack) {
            new Thread(() -> run(true, callBack)).start();
        }

        /**
         * Runs on the thread started by get/post. Exactly one of onFail or onSuccess is called per
         * request.
         */
        private void run(boolean post, CallBack callBack) {
            String body = send(post);
            if (body == null) {
                callBack.onFail();
            } else {
                callBack.onSuccess(body);
            }
        }

        /**
         * The blocking call: the reply body, or null on any error or a reply other than 200.
         */
        public String send(boolean post) {
            // Any exception, whether a malformed or null url, a timeout or an I/O error, is
            // swallowed and becomes null, so callers cannot tell the causes apart.
            try {
                return request(post ? "POST" : "GET");
            } catch (Exception e) {
                return null;
            }
        }

        private String request(String method) throws Exception {
            // characters outside ASCII (Chinese keywords) and spaces go percent-encoded, as Android's client sends them
            StringBuilder ascii = new StringBuilder();
            // Each UTF-8 byte that is negative (every byte of a non-ASCII character) or a space
            // becomes %XX, and all other bytes pass through unchanged. For example, "a b" becomes
            // "a%20b", and "é" (bytes C3 A9) becomes "%C3%A9". Characters such as & or ? are left
            // as they are.
            for (byte c : url.getBytes("UTF-8")) {
                ascii.append(c < 0 || c == ' ' ? String.format("%%%02X", c & 0xff) : String.valueOf((char) c));
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(ascii.toString()).openConnection();
            try {
                conn.setRequestMethod(method);
                conn.setConnectTimeout(TIMEOUT);
                conn.setReadTimeout(TIMEOUT);
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
                // Builds key=value pairs joined by &. For example, add("a", 1).add("b", "x y")
                // gives "a=1&b=x+y", because URLEncoder encodes a space as +. With no fields
                // added, an empty body is written.
                if ("POST".equals(method)) {
                    StringBuilder form = new StringBuilder();
                    for (Map.Entry<String, String> param : params.entrySet()) {
                        if (form.length() > 0) {
                            form.append('&');
                        }
                        form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(param.getValue(), "UTF-8"));
                    }
                    byte[] data = form.toString().getBytes("UTF-8");
                    conn.setDoOutput(true);
                    // This is set after the custom headers, so it overrides any Content-Type
                    // passed to addHeader.
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(data);
                    out.close();
                }
                // Only 200 counts as success. Codes such as 201 or 204 also produce null and
                // therefore onFail.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    buf.write(buffer, 0, n);
                }
                in.close();
                // The body is always decoded as UTF-8, whatever charset the reply declares.
                return buf.toString("UTF-8");
            } finally {
                // Runs on every path, including the early null return and thrown exceptions.
                conn.disconnect();
            }
        }
    }
}
