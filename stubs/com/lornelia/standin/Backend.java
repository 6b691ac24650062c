// Stand-in for the app's backend servers (hosts api, wap, open, stat, swl .example), which command cloud PCs and
// can't be had here. One JDK HTTP server answers every host: the app reaches it as its HTTP proxy (GSLog.mIsDebug
// = true, http.proxyHost/http.proxyPort), and it reads the host from the proxy-form request line or the Host header.
// Signed forms are checked (auth = SignUtil.sign(ParamSigner.join(form without auth))), the encrypted channel uses
// the app's own SignUtil with the same key names. Desks register their paths: LoginDesk for login and user info,
// StartDesk for the start's logs, ad banners and their pictures, PayDesk for pay orders, TicketDesk for the help
// desk's tickets (multipart forms are read too), and the other desks for their areas. The PushServer holds the proxy
// port: it serves the app's websocket and relays every other connection to the HTTP server. A path that serves
// several op_type values is registered per value as "path?op_type=value"; an answer of bytes is sent as a PNG picture.
// Run: mvn -B -q compile exec:java -Dexec.mainClass=com.lornelia.standin.Backend -Dexec.args=8099
package com.lornelia.standin;

import com.google.gson.reflect.TypeToken;
import com.lornelia.base.util.GsonHelper;
import com.lornelia.dlbaselib.util.ParamSigner;
import com.lornelia.dlbaselib.util.SignUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.concurrent.CopyOnWriteArrayList;

public class Backend {
    /** Answers one path: a bean or map sent as JSON. */
    public interface Handler {
        Object answer(Map<String, String> form);
    }

    private final HttpServer server;
    private final Map<String, Handler> routes = new HashMap<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final Accounts accounts = new Accounts();
    private final KeyboardDesk keyboards = new KeyboardDesk(this);
    public final SessionDesk sessions = new SessionDesk(this);
    private final PushServer push;
    public final DebugDesk debug = new DebugDesk(this);
    private final HomeDesk home = new HomeDesk(this, accounts);
    public final MessageDesk messages = new MessageDesk(this, accounts);
    public final SettingDesk settings = new SettingDesk(this, accounts);
    public final PayDesk payments = new PayDesk(this, accounts);
    public final TicketDesk tickets = new TicketDesk(this);
    private final ServiceDesk services = new ServiceDesk(this);

    public Backend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        push = new PushServer(port, server.getAddress().getPort());
        server.createContext("/", this::handle);
        new LoginDesk(this, accounts).register();
        new AccountDesk(this, accounts).register();
        keyboards.register();
        new StartDesk(this).register();
        debug.register();
        home.register();
        new UpdateDesk(this).register();
        services.register();
        new WechatDesk(this).register();
    }

    public static void main(String[] args) throws IOException {
        Backend backend = new Backend(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        backend.start();
        log("listening on 127.0.0.1:" + backend.port() + "; point http.proxyHost/http.proxyPort here");
    }

    public void start() {
        server.start();
        push.start();
    }

    public void stop() {
        services.stop();
        push.stop();
        server.stop(0);
        settings.stop();
    }

    /** The port the app uses as its proxy: the push server's, which relays plain HTTP to the server. */
    public int port() {
        return push.port();
    }

    public ServiceDesk services() {
        return services;
    }

    /** The websocket (ws://swl.example:9092/ws) that pushes messages to the app's users. */
    public PushServer push() {
        return push;
    }

    public Accounts accounts() {
        return accounts;
    }

    public HomeDesk home() {
        return home;
    }

    public KeyboardDesk keyboards() {
        return keyboards;
    }

    /** Every request's host/path so far, oldest first. */
    public List<String> requests() {
        return requests;
    }

    public void route(String host, String path, Handler handler) {
        routes.put(host + "/" + path, handler);
    }

    /** The form must carry auth over exactly its other fields. */
    public void routeSigned(String host, String path, Handler handler) {
        route(host, path, form -> signed(form) ? handler.answer(form) : reply(false, 10002, "验签失败", null));
    }

    /** Encrypted channel: the form is {data}, the reply {data}, both under the key name; the inner form is signed. */
    public void routeEncrypted(String host, String path, String keyName, Handler handler) {
        route(host, path, form -> {
            String json = SignUtil.decrypt(form.get("data"), keyName);
            Map<String, String> inner = json == null ? null
                    : GsonHelper.getGson().<Map<String, String>>fromJson(json, new TypeToken<Map<String, String>>() {
                    }.getType());
            Object answer = inner != null && signed(inner) ? handler.answer(inner) : reply(false, 10002, "验签失败", null);
            Map<String, String> sealed = new HashMap<>();
            sealed.put("data", SignUtil.encrypt(GsonHelper.getGson().toJson(answer), keyName));
            return sealed;
        });
    }

    static boolean signed(Map<String, String> form) {
        Map<String, String> rest = new HashMap<>(form);
        String auth = rest.remove("auth");
        return auth != null && auth.equals(SignUtil.sign(ParamSigner.join(rest)));
    }

    /** The app's reply envelope (ApiResponse): isSuccess, status, msg, data. */
    static Map<String, Object> reply(boolean success, int status, String msg, Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("isSuccess", success);
        reply.put("status", status);
        reply.put("msg", msg);
        reply.put("data", data);
        return reply;
    }

    /** The whole number a form field holds, or the fallback. */
    static int number(String text, int fallback) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static void log(String line) {
        System.out.println("[backend] " + line);
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost()
                : String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        String path = uri.getPath().replaceFirst("^/", "");
        requests.add(host + "/" + path);
        Map<String, String> form = parse(uri.getRawQuery());
        byte[] sent = readAll(exchange.getRequestBody());
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        form.putAll(type.startsWith("multipart/form-data") ? parts(sent, type) : parse(new String(sent, "UTF-8")));
        Handler handler = routes.get(host + "/" + path + "?op_type=" + form.get("op_type"));
        if (handler == null) {
            handler = routes.get(host + "/" + path);
        }
        Object answer = handler == null ? reply(false, 404, "no such path", null) : handler.answer(form);
        log(exchange.getRequestMethod() + " " + host + "/" + path + " " + form.keySet() + (handler == null ? " -> 404" : ""));
        boolean picture = answer instanceof byte[];
        byte[] body = picture ? (byte[]) answer : GsonHelper.getGson().toJson(answer).getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", picture ? "image/png" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(handler == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static Map<String, String> parse(String encoded) throws UnsupportedEncodingException {
        Map<String, String> form = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return form;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    /**
     * A multipart form's fields by name, a repeated name numbered (file, file2, ...). A file's bytes stay as ISO-8859-1
     * chars (bytes(value) gives them back), its file name under "name.filename".
     */
    private static Map<String, String> parts(byte[] sent, String type) throws UnsupportedEncodingException {
        Map<String, String> form = new LinkedHashMap<>();
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        for (String part : new String(sent, "ISO-8859-1").split(Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?").matcher(part);
            if (end < 0 || !name.find() || name.start() > end) {
                continue;
            }
            String key = name.group(1);
            for (int i = 2; form.containsKey(key); i++) {
                key = name.group(1) + i;
            }
            String value = part.substring(end + 4, part.length() - 2);
            if (name.group(3) != null) {
                form.put(key + ".filename", new String(bytes(name.group(3)), "UTF-8"));
            }
            form.put(key, name.group(3) != null ? value : new String(bytes(value), "UTF-8"));
        }
        return form;
    }

    static byte[] bytes(String latin1) {
        return latin1.getBytes(StandardCharsets.ISO_8859_1);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
