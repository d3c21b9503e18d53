/*
 * Listens on the loopback address only and reads stubs/server/data relative to the working
 * directory. File paths are normalized and refused with 404 if they leave that folder; the apps
 * answer skips any apps.tsv line without exactly three tab-separated fields and builds icon links
 * from the request's Host header.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stand-in for the app's servers, on this machine only: the song files that the download_url
 * string points at ("/Anna.mp3" from data/songs, 404 for a name it lacks), and the exit screen's
 * apps service ("/localserviceforalldata.php" answers the apps of data/apps.tsv but the one whose
 * package was posted), with their icons under "/icons/". Not part of the app. Start it alone from
 * the repository's root with: java stubs/server/standin/StandInServer.java [port]
 */
public class StandInServer {
    public static final int PORT = 8642;
    static final Path DATA = Paths.get("stubs/server/data").toAbsolutePath();

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", StandInServer::serveFile);
        server.createContext("/localserviceforalldata.php", StandInServer::listApps);
        server.start();
        return server;
    }

    static void serveFile(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(1);
        Path file = (name.startsWith("icons/") ? DATA : DATA.resolve("songs")).resolve(name).normalize();
        if (!file.startsWith(DATA) || !Files.isRegularFile(file)) {
            respond(exchange, 404, "Not Found".getBytes(StandardCharsets.UTF_8));
        } else {
            respond(exchange, 200, Files.readAllBytes(file));
        }
    }

    static void listApps(HttpExchange exchange) throws IOException {
        String posted = "";
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String field : form.split("&")) {
            if (field.startsWith("packagename=")) {
                posted = URLDecoder.decode(field.substring("packagename=".length()), StandardCharsets.UTF_8);
            }
        }
        String iconBase = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/icons/";
        StringBuilder data = new StringBuilder();
        for (String line : Files.readAllLines(DATA.resolve("apps.tsv"))) {
            String[] app = line.split("\t");
            if (app.length == 3 && !app[1].equals(posted)) {
                data.append(data.length() == 0 ? "" : ",")
                        .append("{\"app_name\":").append(quote(app[0]))
                        .append(",\"package_name\":").append(quote(app[1]))
                        .append(",\"app_icon\":").append(quote(iconBase + app[2])).append("}");
            }
        }
        String json = "{\"success\":1,\"data\":[" + data + "]}";
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        respond(exchange, 200, json.getBytes(StandardCharsets.UTF_8));
    }

    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void respond(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        start(port);
        System.out.println("Stand-in server on http://localhost:" + port + "/ serving " + DATA);
    }
}
