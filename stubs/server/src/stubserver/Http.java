// Stand-in for the app's backend, which can't be had here: request parsing (query, url-encoded
// form, multipart/form-data as the app's MultipartRequest writes it) and response helpers.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

final class Http {

    /** One uploaded part of a multipart body. */
    static final class Part {
        final String name, filename;
        final byte[] data;
        Part(String name, String filename, byte[] data) { this.name = name; this.filename = filename; this.data = data; }
        String text() { return new String(data, StandardCharsets.UTF_8); }
    }

    /** A parsed request. params holds query parameters, then url-encoded form fields on top. */
    static final class Req {
        final HttpExchange ex;
        final String method, path, rawQuery;
        final byte[] body;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, Part> parts = new LinkedHashMap<>();

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            this.method = ex.getRequestMethod();
            this.path = ex.getRequestURI().getRawPath();
            this.rawQuery = ex.getRequestURI().getRawQuery();
            this.body = ex.getRequestBody().readAllBytes();
            parseUrlEncoded(rawQuery, params);
            String ct = header("Content-Type");
            if (ct != null && ct.toLowerCase().startsWith("multipart/form-data")) {
                parseMultipart(ct, body, parts);
            } else if (body.length > 0 && (ct == null || ct.toLowerCase().contains("x-www-form-urlencoded"))) {
                parseUrlEncoded(new String(body, StandardCharsets.UTF_8), params);
            }
        }

        String header(String name) { return ex.getRequestHeaders().getFirst(name); }
        String p(String name) { return params.get(name); }

        long pLong(String name, long def) {
            String v = params.get(name);
            if (v == null || v.isEmpty()) return def;
            try { return Long.parseLong(v.trim()); } catch (NumberFormatException e) { return def; }
        }

        /** Base URL the client used to reach us, e.g. http://127.0.0.1:8080 (from the Host header). */
        String base() {
            String host = header("Host");
            if (host == null || host.isEmpty()) host = "127.0.0.1:" + ex.getLocalAddress().getPort();
            return "http://" + host;
        }
    }

    static void parseUrlEncoded(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                into.put(k, v); // a raw value such as "%7Bdate%7D" that is not valid encoding stays as is
            }
        }
    }

    /**
     * Splits on CRLF--boundary. The app ends its body with "--boundary" CRLF rather than the
     * standard "--boundary--", so a part is also closed by the end of the body.
     */
    static void parseMultipart(String contentType, byte[] body, Map<String, Part> into) {
        int bi = contentType.indexOf("boundary=");
        if (bi < 0) return;
        String boundary = contentType.substring(bi + 9).trim();
        if (boundary.startsWith("\"")) boundary = boundary.substring(1, boundary.indexOf('"', 1));
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] data = new byte[body.length + 2];
        data[0] = '\r'; data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        int pos = indexOf(data, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-') break;
            while (start < data.length && data[start] != '\n') start++; // rest of the boundary line
            start++;
            int next = indexOf(data, delim, start);
            int end = next < 0 ? data.length : next;
            if (start >= end) break;
            int hdrEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (hdrEnd < 0 || hdrEnd > end) break;
            String headers = new String(data, start, hdrEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(data, hdrEnd + 4, end);
            String name = attr(headers, "name"), filename = attr(headers, "filename");
            if (name != null) {
                if (filename == null) { // text field: drop the extra trailing CRLF the app writes
                    int n = content.length;
                    while (n > 0 && (content[n - 1] == '\n' || content[n - 1] == '\r')) n--;
                    content = java.util.Arrays.copyOf(content, n);
                }
                into.put(name, new Part(name, filename, content));
            }
            pos = next;
        }
    }

    private static String attr(String headers, String key) {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition")) continue;
            for (String seg : line.split(";")) {
                seg = seg.trim();
                if (seg.startsWith(key + "=")) {
                    String v = seg.substring(key.length() + 1);
                    return v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2 ? v.substring(1, v.length() - 1) : v;
                }
            }
        }
        return null;
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // --- responses ---
    static void send(HttpExchange ex, int status, String type, byte[] data, boolean gzip) throws IOException {
        if (gzip) {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(bo)) { gz.write(data); }
            data = bo.toByteArray();
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : (data.length == 0 ? -1 : data.length));
        if (!head && data.length > 0) try (OutputStream os = ex.getResponseBody()) { os.write(data); }
        ex.close();
    }

    static void json(HttpExchange ex, int status, Object value) throws IOException {
        send(ex, status, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8), false);
    }

    static void error(HttpExchange ex, int status, String code, String message) throws IOException {
        json(ex, status, Json.map("error", code, "message", message));
    }

    static void html(HttpExchange ex, int status, String html) throws IOException {
        send(ex, status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8), false);
    }

    static void redirect(HttpExchange ex, String location) throws IOException {
        ex.getResponseHeaders().set("Location", location);
        ex.sendResponseHeaders(302, -1);
        ex.close();
    }

    static String esc(Object o) {
        String s = o == null ? "" : o.toString();
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    static String enc(Object o) { return java.net.URLEncoder.encode(o == null ? "" : o.toString(), StandardCharsets.UTF_8); }
}
