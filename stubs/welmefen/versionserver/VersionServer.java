/*
 * Stand-in for the version server (not the real one): listens on this machine, prints the fields
 * of each version check it receives and answers OK.
 * Start: java welmefen.versionserver.VersionServer 8765
 * Point the program at it: -Dmathflow.versionserver=http://localhost:8765/check
 */
package welmefen.versionserver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpServer;

public class VersionServer {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            System.out.println("Version check:");
            String query = exchange.getRequestURI().getRawQuery();
            if (query != null) {
                for (String field : query.split("&")) {
                    System.out.println("  " + URLDecoder.decode(field, StandardCharsets.UTF_8));
                }
            }
            byte[] ok = "OK".getBytes(StandardCharsets.US_ASCII);
            exchange.sendResponseHeaders(200, ok.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(ok);
            }
        });
        server.start();
        System.out.println("Version server stand-in on port " + port);
    }
}
