// Stand-in for the app's cloud server (a server that can't be had): a small working HTTP server
// on 127.0.0.1. It registers accounts and hands out their user token, stores each full and
// program backup under the token it came with (header X-Kessil-Token), answers exist and
// restore from what it stored, and serves the news feed from the items added to it.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * An HTTP server in which every request is handled by the synchronized answer method, so the
 * token, backup and news maps share one lock. Tokens are keyed by type plus a newline plus id, so
 * the same account always gets the same token back. Backups are accepted only for a token that has
 * been issued and only when the body is a JSON object. restore_program falls back to the full
 * backup. Unknown paths get 404 with a code 1 JSON body, while failures on known paths are sent as
 * status 200 with code 1.
 */
public class CloudServer {
    private final int port;
    private HttpServer server;

    private final Map<String, String> tokens = new HashMap<>();   // type + "\n" + id -> user token
    private final Map<String, Stored> backups = new HashMap<>();
    private final Map<String, Stored> programBackups = new HashMap<>();
    private final List<String[]> news = new ArrayList<>();

    private static class Stored {
        final String body;
        final long time;

        Stored(String body, long time) {
            this.body = body;
            this.time = time;
        }
    }

    public CloudServer(int port) {
        this.port = port;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String path = ex.getRequestURI().getPath();
                String body = read(ex.getRequestBody());
                String token = ex.getRequestHeaders().getFirst("X-Kessil-Token");
                String reply = answer(path, token, body);
                int status = reply == null ? 404 : 200;
                if (reply == null)
                    reply = "{\"code\":1,\"msg\":\"not found\"}";
                byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", path.equals("/news.xml")
                        ? "text/xml; charset=utf-8" : "application/json; charset=utf-8");
                ex.sendResponseHeaders(status, bytes.length);
                OutputStream out = ex.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void addNews(String time, String title, String goTo) {
        news.add(new String[]{time, title, goTo});
    }

    /** The user token handed out to this account, or null. */
    public synchronized String getToken(String type, String id) {
        return tokens.get(type + "\n" + id);
    }

    /** The full backup body stored for this token, or null. */
    public synchronized String getBackup(String token) {
        Stored s = backups.get(token);
        return s == null ? null : s.body;
    }

    /** The program backup body stored for this token, or null. */
    public synchronized String getProgramBackup(String token) {
        Stored s = programBackups.get(token);
        return s == null ? null : s.body;
    }

    private synchronized String answer(String path, String token, String body) {
        switch (path) {
            case "/":
                return "{\"code\":0}";
            case "/user_login":
                return login(body);
            case "/backup":
                return backup(backups, token, body);
            case "/backup_program":
                return backup(programBackups, token, body);
            case "/exist":
                return exist(token);
            case "/restore":
                return restore(backups.get(token));
            case "/restore_program": {
                Stored s = programBackups.get(token);
                return restore(s != null ? s : backups.get(token));
            }
            case "/news.xml":
                return newsXml();
            default:
                return null;
        }
    }

    private String login(String body) {
        JsonObject account = object(body);
        String id = account == null ? null : string(account, "id");
        String type = account == null ? null : string(account, "type");
        if (id == null || type == null)
            return fail("account needs id and type");
        String key = type + "\n" + id;
        String token = tokens.get(key);
        if (token == null) {
            token = UUID.randomUUID().toString();
            tokens.put(key, token);
        }
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("msg", "ok");
        o.addProperty("token", token);
        o.addProperty("kessilId", token);
        return o.toString();
    }

    private String backup(Map<String, Stored> store, String token, String body) {
        if (!tokens.containsValue(token))
            return fail("unknown token");
        if (object(body) == null)
            return fail("backup is not a JSON object");
        long time = System.currentTimeMillis() / 1000;
        store.put(token, new Stored(body, time));
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("backup_time", time);
        return o.toString();
    }

    private String exist(String token) {
        Stored full = backups.get(token);
        Stored program = programBackups.get(token);
        JsonObject o = new JsonObject();
        if (!tokens.containsValue(token) || (full == null && program == null)) {
            o.addProperty("code", 1);
            o.addProperty("backuptype", -1);
            o.addProperty("backuptime", 0);
            o.addProperty("edittime", 0);
        } else {
            o.addProperty("code", 0);
            o.addProperty("backuptype", full != null ? 1 : 0);
            o.addProperty("backuptime", full != null ? full.time : program.time);
            o.addProperty("edittime", Math.max(full != null ? full.time : 0, program != null ? program.time : 0));
        }
        o.addProperty("editfrom", 0);
        return o.toString();
    }

    private String restore(Stored s) {
        if (s == null)
            return fail("no backup stored");
        JsonObject o = object(s.body);
        o.addProperty("code", 0);
        return o.toString();
    }

    private String newsXml() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<news>");
        for (String[] n : news) {
            sb.append("<newlist><time>").append(escape(n[0])).append("</time><title>").append(escape(n[1]))
                    .append("</title><goTo>").append(escape(n[2])).append("</goTo></newlist>");
        }
        return sb.append("</news>\n").toString();
    }

    private static String fail(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 1);
        o.addProperty("msg", msg);
        return o.toString();
    }

    /** body as a JSON object, or null if it is not one. */
    private static JsonObject object(String body) {
        try {
            JsonElement e = JsonParser.parseString(body);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() && !e.getAsString().isEmpty() ? e.getAsString() : null;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1)
            out.write(buf, 0, n);
        return out.toString("UTF-8");
    }
}
