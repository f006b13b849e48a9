/*
 * Stand-in for the company URL service that MainActivity.sendPost asks (urlpos.php), which can't be
 * reached from here: a plain Java program on the JDK's HTTP server. A POST of {"Rut": "…"} is
 * answered {"url": "…"} from a table file that maps each Rut to its server URL (urls.properties
 * beside this file); an unknown Rut gets 404.
 *
 * Start: java stubs/urlservice/UrlService.java [port] [table]   (defaults 8099, stubs/urlservice/urls.properties)
 * then point the app at it: -Dciros.urlservice=http://127.0.0.1:<port>/posapi/urlpos.php
 */
package urlservice;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UrlService {

    private static final Pattern RUT = Pattern.compile("\"Rut\"\\s*:\\s*\"([^\"]*)\"");

    private UrlService() {
    }

    /** Serves the table on 127.0.0.1 at the port (0: any free one, see getAddress()). */
    public static HttpServer start(int port, Path table) throws IOException {
        Properties urls = new Properties();
        try (Reader reader = Files.newBufferedReader(table, StandardCharsets.UTF_8)) {
            urls.load(reader);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Matcher rut = RUT.matcher(body);
            String url = rut.find() ? urls.getProperty(rut.group(1)) : null;
            if (!"POST".equals(exchange.getRequestMethod()) || url == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] answer = ("{\"url\":\"" + url.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}")
                        .getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
                exchange.sendResponseHeaders(200, answer.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(answer);
                }
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        Path table = Paths.get(args.length > 1 ? args[1] : "stubs/urlservice/urls.properties");
        HttpServer server = start(port, table);
        System.out.println("URL service on http://127.0.0.1:" + server.getAddress().getPort() + "/posapi/urlpos.php");
    }
}
