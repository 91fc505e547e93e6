/*
 * Stand-in for the app's web API (service.example and api.example), which can't be reached here:
 * an HTTPS server on 127.0.0.1:443 with the build's self-signed certificate for both names. It
 * answers getLevelList with the stored level list and getValid?qr=<code> with the entry stored
 * under that code (404 for a code it does not hold), from one JSON data file. Built with the
 * tests, not into the app. It reads the request line itself, since the app's "//getValid" is a
 * path that com.sun.net.httpserver takes for an authority and answers 404.
 */
package stubs;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ApiStubServer {
    private final ServerSocket socket;
    private final Path data;

    private ApiStubServer(ServerSocket socket, Path data) {
        this.socket = socket;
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

        ServerSocket socket = tls.getServerSocketFactory().createServerSocket(443, 50, InetAddress.getByName("127.0.0.1"));
        ApiStubServer stub = new ApiStubServer(socket, data);
        Thread acceptor = new Thread(stub::accept, "api-stub");
        acceptor.setDaemon(true);
        acceptor.start();
        return stub;
    }

    public void stop() throws IOException {
        socket.close();
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                Thread worker = new Thread(() -> answer(client), "api-stub-client");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException closed) {
                return;
            }
        }
    }

    private void answer(Socket client) {
        try (Socket open = client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(open.getInputStream(), StandardCharsets.ISO_8859_1));
            String requestLine = in.readLine();
            for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
                // headers are not needed
            }
            String[] target = requestLine.split(" ")[1].split("\\?", 2);
            String query = target.length > 1 ? target[1] : "";
            int status = 200;
            String body;
            try {
                JSONObject api = new JSONObject(new String(Files.readAllBytes(data), StandardCharsets.UTF_8));
                if (target[0].endsWith("/getLevelList")) {
                    body = api.getJSONArray("getLevelList").toString();
                } else {
                    JSONObject entry = target[0].endsWith("/getValid") && query.startsWith("qr=")
                            ? api.getJSONObject("getValid").optJSONObject(query.substring(3)) : null;
                    status = entry == null ? 404 : 200;
                    body = entry == null ? "{\"error\":\"not found\"}" : entry.toString();
                }
            } catch (Exception e) {
                status = 500;
                body = JSONObject.quote(e.toString());
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            OutputStream out = open.getOutputStream();
            out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\nContent-Type: application/json; charset=utf-8\r\n"
                    + "Content-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(bytes);
            out.flush();
        } catch (IOException | RuntimeException e) {
            System.err.println("api stub: " + e);
        }
    }
}
