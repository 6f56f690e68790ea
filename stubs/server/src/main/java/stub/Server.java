// Part of the stand-in backend replacement (stubs/): HTTPS on 443 for every host name, socket.io on 8085.
package stub;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/** Starts both servers; /api/<name>.php picks a handler (a page outside /api/ by its whole path), userDetails.php picks one more by its "type" field. */
public class Server {
    interface Handler { Object handle(Req r) throws Exception; }

    /** A reply that is not JSON (pages, stored files). */
    record Raw(int status, String type, byte[] data) {
        static Raw html(int status, String text) {
            return new Raw(status, "text/html; charset=UTF-8", ("<html><body><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
        }
    }

    static final Map<String, Handler> scripts = new HashMap<>();
    static final Map<String, Handler> types = new HashMap<>();
    static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    static SocketIOServer socket;

    static void script(String name, Handler h) { scripts.put(name, h); }
    static void type(String name, Handler h) { types.put(name, h); }

    /** {"userAuth":"success", k1: v1, ...} */
    static Row ok(Object... kv) { return new Row().set("userAuth", "success").set(kv); }

    public static void main(String[] args) throws Exception {
        String keys = args.length > 0 ? args[0] : "keys/server.p12";
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keys)) { ks.load(in, pass); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        Configuration conf = new Configuration();
        conf.setPort(Integer.getInteger("stub.socketPort", 8085));
        conf.getSocketConfig().setReuseAddress(true); // a restart binds even while the last run's connections linger
        conf.setKeyStoreFormat("PKCS12");
        conf.setKeyStore(new FileInputStream(keys));
        conf.setKeyStorePassword("changeit");
        socket = new SocketIOServer(conf);

        AccountArea.register();
        PlansArea.register();
        PlanEditArea.register();
        ActivityArea.register();
        ChatArea.register();
        PlanOptionsArea.register();
        FilesArea.register();
        ChatSocket.register();
        script("userDetails.php", r -> {
            Handler h = types.get(r.p("type"));
            if (h == null) throw new Fail(404, "Unknown type " + r.p("type"));
            return h.handle(r);
        });

        HttpsServer http = HttpsServer.create(new InetSocketAddress(Integer.getInteger("stub.port", 443)), 64);
        http.setHttpsConfigurator(new HttpsConfigurator(ssl));
        http.createContext("/", Server::serve);
        http.setExecutor(Executors.newFixedThreadPool(8));
        http.start();
        socket.start();
        System.out.println("stub backend up: https 443, socket.io " + conf.getPort());
    }

    static void serve(HttpExchange x) {
        Object out;
        int status = 200;
        try {
            String path = x.getRequestURI().getPath();
            Req r = new Req(x);
            synchronized (State.class) {
                State.Blob blob = State.blobs.get(path);
                Handler h = path.startsWith("/api/") && path.endsWith(".php") ? scripts.get(path.substring(path.lastIndexOf('/') + 1)) : scripts.get(path);
                if (blob != null) out = new Raw(200, blob.type(), blob.data());
                else if (h == null) out = Raw.html(404, "Not found: " + path);
                else out = h.handle(r);
            }
        } catch (Fail f) {
            status = f.status;
            out = new Row().set("userAuth", "failed", "message", f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = new Row().set("userAuth", "failed", "message", String.valueOf(e));
        }
        try (OutputStream os = x.getResponseBody()) {
            Raw raw = out instanceof Raw ? (Raw) out : new Raw(status, "application/json; charset=UTF-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
            x.getResponseHeaders().set("Content-Type", raw.type());
            x.sendResponseHeaders(raw.status(), raw.data().length == 0 ? -1 : raw.data().length);
            os.write(raw.data());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
