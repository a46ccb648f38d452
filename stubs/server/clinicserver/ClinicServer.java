// A replacement for the clinic backend, written from what the app sends and reads.
// The HTTP side: one JDK HttpServer on 127.0.0.1, a map path -> handler, the request parsing the
// app's three HTTP clients need (query, form and lenient multipart fields merged, the tokenId
// header) and the reply envelope (HTTP 200 + JSON object, ASCII only; 401 for a bad token).
package clinicserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ClinicServer {
    public interface Handler {
        Reply handle(Req r) throws Exception;
    }

    private static final Pattern NAME = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Set<String> open = new HashSet<>();

    private ClinicServer(int port, Store store) throws IOException {
        this.store = store;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "clinic-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        AccountEndpoints.register(this);
        BookEndpoints.register(this);
        PatientEndpoints.register(this);
        AssistantEndpoints.register(this);
        MeEndpoints.register(this);
        ConsultEndpoints.register(this);
        VisitEndpoints.register(this);
    }

    /** Starts a server seeded from /clinicserver/seed.json; port 0 picks a free port. */
    public static ClinicServer start(int port) throws IOException {
        return start(port, Store.load("/clinicserver/seed.json"));
    }

    /** Starts a server on the given store, as after a restart of the backend. */
    public static ClinicServer start(int port, Store store) throws IOException {
        ClinicServer s = new ClinicServer(port, store);
        s.http.start();
        return s;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public Store store() {
        return store;
    }

    /** A path that needs a known tokenId header. */
    public void on(String path, Handler h) {
        handlers.put(path, h);
    }

    /** A path the app calls before login: no token needed. */
    public void open(String path, Handler h) {
        handlers.put(path, h);
        open.add(path);
    }

    public static void main(String[] args) throws IOException {
        ClinicServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.url());
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            // A request line "//upload/x.jpg" parses as authority "upload" + path "/x.jpg".
            java.net.URI uri = ex.getRequestURI();
            String raw = uri.getScheme() == null && uri.getRawAuthority() != null
                    ? "/" + uri.getRawAuthority() + uri.getRawPath() : uri.getRawPath();
            String path = raw.replaceAll("/{2,}", "/");
            byte[] body = ex.getRequestBody().readAllBytes();
            Handler h = handlers.get(path);
            if (h == null) {
                byte[] file;
                synchronized (store) {
                    file = store.files.get(path);
                }
                if (file == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.US_ASCII));
                } else {
                    send(ex, 200, path.endsWith(".amr") ? "audio/amr" : path.endsWith(".png") ? "image/png" : "image/jpeg", file);
                }
                return;
            }
            Req r = new Req(store, path);
            parseUrlEncoded(r.params, ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase().startsWith("multipart/")) {
                parseMultipart(r, body, boundary(type));
            } else if (body.length > 0) {
                parseUrlEncoded(r.params, new String(body, StandardCharsets.UTF_8));
            }
            String token = ex.getRequestHeaders().getFirst("tokenId");
            Reply reply;
            synchronized (store) {
                r.user = token == null ? null : store.find("users", "id", Store.get(store.tokens, token));
                if (r.user == null && !open.contains(path)) {
                    send(ex, 401, "text/plain", "unauthorized".getBytes(StandardCharsets.US_ASCII));
                    return;
                }
                reply = h.handle(r);
            }
            send(ex, 200, "application/json;charset=UTF-8", ascii(new Gson().toJson(reply)).getBytes(StandardCharsets.US_ASCII));
        } catch (Exception e) {
            e.printStackTrace();
            Reply err = Reply.ng("NG", String.valueOf(e));
            send(ex, 500, "application/json;charset=UTF-8", ascii(new Gson().toJson(err)).getBytes(StandardCharsets.US_ASCII));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** Escapes every non-ASCII char as \\uXXXX (only string contents can hold one). */
    static String ascii(String json) {
        StringBuilder sb = new StringBuilder(json.length());
        for (int i = 0; i < json.length(); i++) {
            char c = json.charAt(i);
            if (c < 0x80) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    private static void parseUrlEncoded(Map<String, String> into, String s) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String boundary(String contentType) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        return m.find() ? m.group(1).trim() : "*****";
    }

    /**
     * Lenient multipart: parts split at "--boundary"; headers end at the first blank line; the
     * disposition may lack spaces and carry extra ";type:..." text; no part Content-Type is needed.
     * A part with a filename is a file (named by the basename of that filename), else a field.
     */
    private static void parseMultipart(Req r, byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            if (start < body.length && body[start] == '\r') {
                start++;
            }
            if (start < body.length && body[start] == '\n') {
                start++;
            }
            int next = indexOf(body, delim, start);
            int end = next < 0 ? body.length : next;
            if (end > start && body[end - 1] == '\n') {
                end--;
            }
            if (end > start && body[end - 1] == '\r') {
                end--;
            }
            int hdrEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int skip = 4;
            if (hdrEnd < 0 || hdrEnd > end) {
                hdrEnd = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
                skip = 2;
            }
            if (hdrEnd >= 0 && hdrEnd <= end) {
                String headers = new String(body, start, hdrEnd - start, StandardCharsets.ISO_8859_1);
                int dataStart = Math.min(hdrEnd + skip, end);
                byte[] data = java.util.Arrays.copyOfRange(body, dataStart, end);
                Matcher n = NAME.matcher(headers);
                String name = n.find() ? n.group(1) : "";
                Matcher f = FILENAME.matcher(headers);
                if (f.find()) {
                    String fn = new String(f.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                    fn = fn.substring(Math.max(fn.lastIndexOf('/'), fn.lastIndexOf('\\')) + 1);
                    r.files.add(new Upload(name, fn, data));
                } else {
                    r.params.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** One request: merged fields, uploaded files, and the user its token belongs to. */
    public static class Req {
        public final Store store;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final List<Upload> files = new ArrayList<>();
        public Map<String, String> user;

        Req(Store store, String path) {
            this.store = store;
            this.path = path;
        }

        /** The field's value, "" when absent. */
        public String p(String k) {
            String v = params.get(k);
            return v == null ? "" : v;
        }

        public boolean has(String k) {
            return params.containsKey(k);
        }

        public String userId() {
            return Store.get(user, "id");
        }
    }

    public static class Upload {
        public final String field;
        public final String name;
        public final byte[] bytes;

        Upload(String field, String name, byte[] bytes) {
            this.field = field;
            this.name = name;
            this.bytes = bytes;
        }
    }

    /** The reply object: scalars are always strings, lists and objects are kept as they are. */
    public static class Reply extends LinkedHashMap<String, Object> {
        public static Reply ok() {
            Reply r = new Reply();
            r.put("result", "OK");
            r.put("error", "");
            return r;
        }

        public static Reply ng(String result, String error) {
            Reply r = new Reply();
            r.put("result", result);
            r.put("error", error);
            return r;
        }

        public Reply set(String k, Object v) {
            put(k, v instanceof List || v instanceof Map ? v : v == null ? "" : v.toString());
            return this;
        }
    }
}
