/*
 * Stand-in for the vote server, which can't be had here: a loopback HTTPS server that serves the
 * files of a folder by the request's path (404 for a path it has no file for). Its certificate for
 * votes.example is made by the JDK's keytool on first start and trusted as the JVM's default for
 * HTTPS. start() points the JVM's https proxy setting at a loopback tunnel to it, so the app's
 * https://votes.example/... requests reach it as they are.
 */
package votes;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class VoteServer {

    private static SSLContext tls;
    private static ServerSocket tunnel;
    /** The port of the server started last, where the tunnel leads. */
    private static volatile int target;

    public static HttpServer start(final Path folder) throws IOException {
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls()));
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1));
                if (Files.isRegularFile(file)) {
                    byte[] body = Files.readAllBytes(file);
                    exchange.sendResponseHeaders(200, body.length);
                    exchange.getResponseBody().write(body);
                } else {
                    exchange.sendResponseHeaders(404, -1);
                }
                exchange.close();
            }
        });
        server.start();
        target = server.getAddress().getPort();
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnel()));
        return server;
    }

    /** A key and certificate for votes.example, made once, trusted by the JVM's HTTPS connections. */
    private static synchronized SSLContext tls() throws IOException {
        if (tls == null) {
            char[] password = "vote-server".toCharArray();
            Path store = Files.createTempDirectory("votes").resolve("votes.p12");
            Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-keystore", store.toString(), "-storetype", "PKCS12", "-storepass", new String(password),
                    "-alias", "votes", "-keyalg", "RSA", "-dname", "CN=votes.example", "-ext", "SAN=dns:votes.example")
                    .inheritIO().start();
            try {
                if (keytool.waitFor() != 0) {
                    throw new IOException("keytool made no key");
                }
                KeyStore keys = KeyStore.getInstance("PKCS12");
                try (InputStream in = Files.newInputStream(store)) {
                    keys.load(in, password);
                }
                KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keyManagers.init(keys, password);
                TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagers.init(keys);
                tls = SSLContext.getInstance("TLS");
                tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
            } catch (InterruptedException | GeneralSecurityException e) {
                throw new IOException(e);
            }
            HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        }
        return tls;
    }

    /** A loopback proxy that answers CONNECT and relays the bytes to the server started last. */
    private static synchronized int tunnel() throws IOException {
        if (tunnel == null) {
            tunnel = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
            daemon(() -> {
                while (true) {
                    Socket client = tunnel.accept();
                    daemon(() -> relay(client));
                }
            });
        }
        return tunnel.getLocalPort();
    }

    private static void relay(Socket client) throws IOException {
        try (Socket c = client; Socket server = new Socket(InetAddress.getLoopbackAddress(), target)) {
            InputStream in = c.getInputStream();
            for (int b, last = 0; (b = in.read()) != -1 && !(b == '\n' && last == '\n'); ) {
                last = b == '\r' ? last : b; // the CONNECT request's head ends at a blank line
            }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            daemon(() -> in.transferTo(server.getOutputStream()));
            server.getInputStream().transferTo(c.getOutputStream());
        }
    }

    private interface Job {
        void run() throws IOException;
    }

    private static void daemon(Job job) {
        Thread thread = new Thread(() -> {
            try {
                job.run();
            } catch (IOException ended) {
            }
        });
        thread.setDaemon(true);
        thread.start();
    }
}
