/*
 * Stand-in for the app's web API (service.example and api.example), which can't be reached here:
 * an HTTPS server on 127.0.0.1:443 with the build's self-signed certificate for both names. It
 * answers getLevelList with the stored level list and getValid?qr=<code> with the entry stored
 * under that code (404 for a code it does not hold), from one JSON data file. Built with the
 * tests, not into the app.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ApiStubServer {
    private final HttpsServer server;
    private final Path data;

    private ApiStubServer(HttpsServer server, Path data) {
        this.server = server;
        this.data = data;
    }

    /** Serves the data file named by the system property stub.data. */
    public static ApiStubServer start() throws Exception {
        return start(Paths.get(System.getProperty("stub.data")));
    }

    public static ApiStubServer start(Path data) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        ApiStubServer stub = new ApiStubServer(server, data);
        server.createContext("/", stub::handle);
        server.start();
        return stub;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            JSONObject api = new JSONObject(new String(Files.readAllBytes(data), StandardCharsets.UTF_8));
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getQuery();
            if (path.endsWith("/getLevelList")) {
                body = api.getJSONArray("getLevelList").toString();
            } else if (path.endsWith("/getValid") && query != null && query.startsWith("qr=")) {
                JSONObject entry = api.getJSONObject("getValid").optJSONObject(query.substring(3));
                status = entry == null ? 404 : 200;
                body = entry == null ? "{\"error\":\"unknown qr code\"}" : entry.toString();
            } else {
                status = 404;
                body = "{\"error\":\"no such call\"}";
            }
        } catch (Exception e) {
            status = 500;
            body = JSONObject.quote(e.toString());
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
