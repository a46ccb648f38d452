// A replacement for the clinic backend, written from what the app sends and reads.
// The in-memory state: named tables of flat records (every value a String), the issued tokens and
// the uploaded files. Seeded from /clinicserver/seed.json.
package clinicserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Store {
    /** A seed value "@today", "@today+3" or "@today-1" becomes that date, yyyy-MM-dd. */
    private static final Pattern TODAY = Pattern.compile("@today([+-]\\d+)?");

    public final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<>();
    /** token -> user id */
    public final Map<String, String> tokens = new LinkedHashMap<>();
    /** path ("/upload/...") -> bytes */
    public final Map<String, byte[]> files = new LinkedHashMap<>();
    private int nextId = 1000;

    public static Store load(String resource) {
        Store s = new Store();
        try (Reader in = new InputStreamReader(Store.class.getResourceAsStream(resource), StandardCharsets.UTF_8)) {
            Map<String, List<Map<String, String>>> seed = new Gson().fromJson(in,
                    new TypeToken<LinkedHashMap<String, List<LinkedHashMap<String, String>>>>() { }.getType());
            for (Map.Entry<String, List<Map<String, String>>> e : seed.entrySet()) {
                for (Map<String, String> r : e.getValue()) {
                    for (Map.Entry<String, String> f : r.entrySet()) {
                        Matcher m = TODAY.matcher(f.getValue());
                        if (m.matches()) {
                            int days = m.group(1) == null ? 0 : Integer.parseInt(m.group(1).replace("+", ""));
                            f.setValue(LocalDate.now().plusDays(days).toString());
                        }
                    }
                    s.table(e.getKey()).add(new LinkedHashMap<>(r));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + resource, e);
        }
        return s;
    }

    public List<Map<String, String>> table(String name) {
        List<Map<String, String>> t = tables.get(name);
        if (t == null) {
            t = new ArrayList<>();
            tables.put(name, t);
        }
        return t;
    }

    /** Records of the table whose fields equal the given key/value pairs. */
    public List<Map<String, String>> where(String table, String... kv) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : table(table)) {
            boolean match = true;
            for (int i = 0; i < kv.length; i += 2) {
                if (!kv[i + 1].equals(get(r, kv[i]))) {
                    match = false;
                    break;
                }
            }
            if (match) {
                out.add(r);
            }
        }
        return out;
    }

    public Map<String, String> find(String table, String... kv) {
        List<Map<String, String>> l = where(table, kv);
        return l.isEmpty() ? null : l.get(0);
    }

    public Map<String, String> insert(String table, String... kv) {
        Map<String, String> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            r.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        }
        table(table).add(r);
        return r;
    }

    public synchronized String newId() {
        return String.valueOf(nextId++);
    }

    public String newToken(String userId) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, userId);
        return t;
    }

    /** The single record of the "app" table (versions, fixed texts). */
    public Map<String, String> app() {
        return table("app").get(0);
    }

    /** Stores the bytes under /upload/dir/ with a new name and returns that name. */
    public String saveFile(String dir, String originalName, byte[] bytes) {
        int dot = originalName.lastIndexOf('.');
        String name = dir.charAt(0) + newId() + (dot >= 0 ? originalName.substring(dot) : "");
        files.put("/upload/" + dir + "/" + name, bytes);
        return name;
    }

    public static String get(Map<String, String> r, String k) {
        String v = r == null ? null : r.get(k);
        return v == null ? "" : v;
    }

    public static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
    }

    /** A list row: COLUMN1..COLUMN28 all present ("" by default), then the given (index, value) pairs. */
    public static Map<String, String> row(Object... pairs) {
        Map<String, String> r = new LinkedHashMap<>();
        for (int i = 1; i <= 28; i++) {
            r.put("COLUMN" + i, "");
        }
        for (int i = 0; i < pairs.length; i += 2) {
            r.put("COLUMN" + pairs[i], pairs[i + 1] == null ? "" : pairs[i + 1].toString());
        }
        return r;
    }
}
