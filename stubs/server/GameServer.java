/*
 * Stand-in for the game's servers: the stats and state servers the app sends rows and
 * /user/social updates to, and the host it downloads files from. It listens on 127.0.0.1 only,
 * prints one line per request (method, path, query and, for POST, the form body) to stdout and
 * answers 200 "OK". A GET whose path names a file under the optional folder gets that file's bytes.
 *
 * Run: java stubs/server/GameServer.java [port (default 8080)] [folder]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class GameServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path folder = args.length > 1 ? Paths.get(args[1]).toAbsolutePath().normalize() : null;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> handle(exchange, folder));
        server.start();
        System.out.println("GameServer listening on 127.0.0.1:" + server.getAddress().getPort()
                + (folder != null ? ", files from " + folder : ""));
    }

    private static void handle(HttpExchange exchange, Path folder) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        System.out.println(method + " " + path + " query=" + (query != null ? query : "")
                + ("POST".equals(method) ? " body=" + body : ""));

        byte[] answer = "OK".getBytes(StandardCharsets.UTF_8);
        if ("GET".equals(method) && folder != null) {
            // The path is resolved inside the folder; anything leading out of it is not served.
            Path file = folder.resolve(path.replaceFirst("^/+", "")).normalize();
            if (file.startsWith(folder) && Files.isRegularFile(file)) {
                answer = Files.readAllBytes(file);
            }
        }
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
