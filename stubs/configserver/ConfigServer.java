// Stand-in for the studio's config server (not part of this project). It answers the app's two
// requests from a properties file of its own, read anew for each request:
//   /sdk/game/switch?appid=A  ->  {"biz":[{"switchCode":…,"switchStatus":…},…]} from switch.A
//   /param/get?key=K          ->  {"paramName":K,"paramValue":…} from param.K
// An appid or key that the file lacks gets a 404 with an error object.
package configserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.function.BiFunction;

public class ConfigServer {

    public static HttpServer start(int port, String dataFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        serve(server, "/sdk/game/switch", dataFile, "appid", "switch.", (appid, switches) -> {
            StringBuilder biz = new StringBuilder();
            for (String entry : switches.split(",")) {
                String[] codeAndStatus = entry.trim().split(":", 2);
                biz.append(biz.length() == 0 ? "" : ",").append("{\"switchCode\":").append(quote(codeAndStatus[0]))
                        .append(",\"switchStatus\":").append(quote(codeAndStatus[1])).append("}");
            }
            return "{\"biz\":[" + biz + "]}";
        });
        serve(server, "/param/get", dataFile, "key", "param.",
                (key, value) -> "{\"paramName\":" + quote(key) + ",\"paramValue\":" + quote(value) + "}");
        server.start();
        return server;
    }

    /** Answers path from the data entry named prefix + the query parameter, or 404 without one. */
    private static void serve(HttpServer server, String path, String dataFile, String parameter, String prefix,
            BiFunction<String, String, String> answer) {
        server.createContext(path, exchange -> {
            String name = query(exchange, parameter);
            String value = load(dataFile).getProperty(prefix + name);
            if (value == null) {
                reply(exchange, 404, "{\"error\":" + quote("unknown " + parameter + " " + name) + "}");
            } else {
                reply(exchange, 200, answer.apply(name, value));
            }
        });
    }

    private static Properties load(String dataFile) throws IOException {
        Properties data = new Properties();
        try (Reader in = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            data.load(in);
        }
        return data;
    }

    private static String query(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        System.out.println("ConfigServer: " + exchange.getRequestURI() + " -> " + status + " " + json);
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
